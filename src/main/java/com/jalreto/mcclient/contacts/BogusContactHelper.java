/*
 * Creates, finds and deletes placeholder ("bogus") contacts in the Android contacts provider that
 * carry the configured MTC numbers. createBogusContact inserts a raw contact with a name, a work
 * phone row for each dash-separated MTC number and a data row holding a fixed marker string. It
 * then stores the new raw contact id in default shared preferences. Deletion first tries that
 * stored id and falls back to removing every raw contact whose marker row matches. The mutating
 * methods are static synchronized, so they run one at a time, and the public ones call
 * ContactLookup.refreshSubscriptions(false) after changing the provider.
 */
package com.jalreto.mcclient.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.AppLog;
import com.nordemex.nfonclient.gui.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * For utility methods only.
 */
public final class BogusContactHelper {

	private BogusContactHelper() {
	}
	
	private static final String TAG = "BogusContactHelper";
	
	/**
	 * Written as the note text of every contact createBogusContact makes.
	 * deleteBogusContactsWithCookie finds contacts by comparing against this exact value, so
	 * contacts stamped with a different value would no longer be found by the cookie sweep.
	 */
	private static final String MAGIC_COOKIE = "0xc66f56cd4b94faedL";

	/**
	 * Preference key for the raw contact id of the most recently created bogus contact;
	 * deleteCurrentBogusContact reads a missing key as -1.
	 */
	private static final String BOGUS_CONTACT_ID = "com.jalreto.mcclient.service.SipService.BOGUS_CONTACT_ID";

	/**
	 * Returns null if reading the setting throws or it is empty. Otherwise it splits the setting
	 * on '-' and normalizes each piece into a set, so "0301-0301" yields a single entry.
	 */
	private static Set<String> getMtcNumbers() {
		boolean fail = true;
		Set<String> numbers = null;
		String mtcNumber = null;
		try {
			mtcNumber = AppSettings.getMtcNumber();
		} catch (Exception iae) {
			AppUtils.log(TAG, "exception getting mtc number: ", iae);
		}
		if (!AppUtils.isEmpty(mtcNumber)) {
			fail = false;
		}
		
		if (fail) {
			AppLog.logError(TAG, "createBogusContact(): no MTC number configured, aborting");
		
		} else {
		    String [] numberList = mtcNumber.split("-");
		    numbers = new HashSet<String>();
			for (String number : numberList) {
				numbers.add(AppUtils.normalizeNumber(number));
			}
		}		
		return numbers;
	}
	
	
	/**
	 * Delete all existing bogus contacts that share the magic cookie, as well
	 * as the id which this particular phone instance stored.
	 */
	public static synchronized void deleteDynamicBogusContacts(final Context aContext) {
		AppLog.logDebug(TAG, "deleteDynamicBogusContacts() start");
		// The stored-id delete runs first. The wider cookie sweep, which also removes static bogus
		// contacts, runs only when no contact was deleted by id.
		boolean success = deleteCurrentBogusContact(aContext);
		
		AppLog.logError(TAG, "Was deleting bogus contact according to id successful? " + success);
		if (!success) {
		    deleteBogusContactsWithCookie(aContext);
		}	

		// buddy list contact names assigned to us must not include contacts we just
		// deleted
		ContactLookup.refreshSubscriptions(false);
		
		AppLog.logDebug(TAG, "deleteDynamicBogusContacts() end");
	}
		
	/**
	 * Create a contact with the given display name and assign them the MTC numbers. Intended for
	 * static and dynamic bogus contacts. Dynamic contacts need the via trunk information passed
	 * in the viaName param. Static bogus contacts don't.
	 */
	public static synchronized void createBogusContact(final Context aContext, final String dispName, final String viaName) {
		AppLog.logDebug(TAG, "createBogusContact() start");
		String [] numbers = null;
		boolean fail = true;
		String mtcNumber = null;
		try {
			mtcNumber = AppSettings.getMtcNumber();
		} catch (Exception iae) {
			AppUtils.log(TAG, "exception getting mtc number: ", iae);
		}
		if (!AppUtils.isEmpty(mtcNumber)) {
			fail = false;
		}
		
		if (fail) {
			AppLog.logError(TAG, "createBogusContact(): no MTC number configured, aborting");
		} else {
			// Unlike getMtcNumbers, the pieces are not normalized: "111-222" becomes two phone
			// rows, "111" and "222", exactly as entered.
			numbers = mtcNumber.split("-");
					
			if (aContext == null) {
				AppLog.logError(TAG, "createBogusContact(): context is null, aborting");
			} else {
				String via;
				
				// An empty viaName selects the office label; otherwise the via label is joined to
				// the trunk name. With dispName "Team" and viaName "T1" the name becomes "Team",
				// the via label and "T1", separated by spaces; a null dispName uses the hero-call
				// label instead.
				if (AppUtils.isEmpty(viaName)) {
					via = aContext.getString(R.string.call_card_via_office);
				} else {
					via = aContext.getString(R.string.via) + " " + viaName;
				}
				
				String displayName;
				
				if (dispName == null) {
					displayName = aContext.getString(R.string.EXTRA_FEATURE_HERO_CALL) + " " + via;
				} else {
					displayName = dispName + " " + via;
					
				}
				
				// General list of operations collected
				ArrayList<ContentProviderOperation> ops =
						new ArrayList<ContentProviderOperation>();
				
				// Add name
				ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
						.withValue(RawContacts.ACCOUNT_TYPE, null)
						.withValue(RawContacts.ACCOUNT_NAME, null)
						.build());
				
				// display name		
				ops.add(ContentProviderOperation.newInsert(
						ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(StructuredName.MIMETYPE,
								StructuredName.CONTENT_ITEM_TYPE)
						.withValue(StructuredName.GIVEN_NAME, displayName)
						.build());
									
				// Add numbers
				for (int i = 0; i < numbers.length; i++) {
					// Each data row, like the name row above, back-references operation index 0,
					// which is the raw contact insert with no account. That insert must therefore
					// stay first in ops.
					ops.add(ContentProviderOperation.newInsert(
						ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								Phone.CONTENT_ITEM_TYPE)
								.withValue(Phone.TYPE, Phone.TYPE_WORK)
								.withValue(Phone.NUMBER, numbers[i])
								.build());
				}
			
				// stamp the contact with a magic cookie value, so we can identify
				// and delete bogus contacts in case we don't remember the ID
				ops.add(ContentProviderOperation.newInsert(
						ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Note.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
								Note.CONTENT_ITEM_TYPE)
								.withValue(Note.NOTE, MAGIC_COOKIE)
								.build());
			
				// All inserts go in one applyBatch. results[0] belongs to the raw contact insert,
				// so its URI ends with the new raw contact id.
				try {
					ContentResolver cr = aContext.getContentResolver();
					ContentProviderResult[] results = cr.applyBatch(
							ContactsContract.AUTHORITY, ops);
					
					long id = -1;
					if ((results != null) && (results.length > 0) && (results[0] != null) && (results[0].uri != null)) {
						try {
							id = ContentUris.parseId(results[0].uri);
						} catch (Exception e) {
							AppUtils.log(TAG, "Exception while parsing bogus contact URI: ", e);
						}
					} else {
						AppLog.logError(TAG, "batch result is null or empty!");
					}
					
					// Fallback lookup by display name and first number; the last matching row
					// wins. Like the URI path, this yields a raw contact id.
					if (id == -1) {
						AppLog.logDebug(TAG, "ID not found in result URI, querying database...");
						// Neither argument contains wildcards, so LIKE acts as an equality test on
						// the display name and DATA1 against displayName and the first number.
						String queryString =  PhoneLookup.DISPLAY_NAME + " LIKE ? AND " + ContactsContract.Data.DATA1 + " LIKE ?";
						Cursor result = null;
						try {
							result = cr.query(
									ContactsContract.Data.CONTENT_URI, null, queryString,
									new String[] {displayName, numbers[0]}, null);
							if ((result.getCount() > 0)) {
								while (result.moveToNext()) {
									id = result.getLong(result.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
								}
							}
						} catch (Exception e) {
							AppUtils.log(TAG, e);
						} finally {
							if (result != null) {
								result.close();
								result = null;
							}
						}

					} else {
						AppLog.logDebug(TAG, "ID found in result URI: " + id);
					}
					
					// -1 here means neither the result URI nor the query found the contact, and
					// the stored preference is left unchanged.
					if (id == -1) {
						AppLog.logError(TAG, MCClient.LOG_PREFIX + " - Creating bogus contact failed: not found after creation");
					} else {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(aContext);
						Editor e = prefs.edit();
						// This replaces any id stored before, so only the latest created contact
						// can later be deleted by id.
						e.putLong(BOGUS_CONTACT_ID, id);
						e.commit();
						AppLog.logInfo(TAG, MCClient.LOG_PREFIX + " - Bogus contact created with name: " +
										displayName + "; numbers: " +
										mtcNumber + "; id: " + id);
					}
				} catch (Exception e) {
					AppUtils.log(TAG, MCClient.LOG_PREFIX + " - Creating bogus contact failed with exception: ", e);
				}
				
				// update buddy list contact names
				ContactLookup.refreshSubscriptions(false);
				
				AppLog.logDebug(TAG, "createBogusContact() end");
			}
		}
	}
	
	/**
	 * Delete all existing bogus contacts that share the magic cookie, this includes
	 * static contacts created during instr. The primary use case for this method 
	 * is when we can't find a stored bogus contact ID.
	 */
	public static synchronized void deleteAllBogusContacts(final Context aContext) {
		AppLog.logDebug(TAG, "deleteAllBogusContacts() start");
	
		// The stored-id step is skipped, and the stored id is left in preferences.
		deleteBogusContactsWithCookie(aContext);
		
		// buddy list contact names assigned to us must not include contacts we just
		// deleted
		ContactLookup.refreshSubscriptions(false);
		
		AppLog.logDebug(TAG, "deleteAllBogusContacts() end");
	}

	/**
	 * Passing null for the name and via gives the hero-call label followed by the office via
	 * label. The refresh below also covers the early abort paths of createBogusContact, which skip
	 * its own refresh.
	 */
	public static synchronized void createMTCBogusContact(final Context aContext) {
		AppLog.logDebug(TAG, "createMTCBogusContact() start");		

		createBogusContact(aContext, null, null);
	
		// buddy list contact names assigned to us must not include the contact we just
		// created
		ContactLookup.refreshSubscriptions(false);
				
		AppLog.logDebug(TAG, "createMTCBogusContact() end");
	}

	
	
	/**
	* this method needs to be used to check the process before it actually calls out the dialogs. 
	*/
	public static boolean hasBogusContact(final Context aContext) {
		boolean result = false;
		// This is null when no MTC number is configured; the loop is then skipped and false is
		// returned without any query.
		Set<String> mtcNumbers = getMtcNumbers();
		// Holds the contact ids already alerted during this call, so each matching contact
		// triggers at most one alert even across several MTC numbers.
		Set<String> mtcNames = new HashSet<String>();
		if (mtcNumbers != null) {
	  for (String mtcNumber : mtcNumbers) {
	   // Looks up the normalized MTC number through PhoneLookup, passing a selection that DATA1
	   // must contain that number.
	   Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
	     Uri.encode(mtcNumber));
	  
	   String[] projection = new String[] { PhoneLookup._ID,
	     PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER };
	   String selection = ContactsContract.Data.DATA1 + " like '%" + mtcNumber
	     + "%'";

	      Cursor c = null;
	      try {
	   c = aContext.getContentResolver().query(uri, projection,
	     selection, null, null);
	   int length = c.getCount();
	   AppLog.logDebug("isBugosContactExit","MTC number: " + mtcNumber
	     + " has a list of length: " + length);
	   // With no rows for this number, the cursor is closed and the loop moves on to the next MTC
	   // number.
	   if (length < 1) {
	    AppLog.logDebug("isBugosContactExit","length < 1, return;");
	    c.close();
	    continue;
	   }
	   c.moveToFirst();
	   // stays set for the remaining rows once a matching number was found
	   boolean equivalent = false;
	   for (int k = 0; k < length; k++) {
	    String mtcContactId = c.getString(c
	      .getColumnIndex(PhoneLookup._ID));
	    String mtcDisplayName = c.getString(c
	      .getColumnIndex(PhoneLookup.DISPLAY_NAME));
	    String contactNumber = AppUtils.normalizeNumber(c.getString(c.getColumnIndex(PhoneLookup.NUMBER)));
	    AppLog.logDebug("isBugosContactExit","Started uploadcontactphoto: Contact Found @ "
	      + mtcNumber);
	    AppLog.logDebug("isBugosContactExit","Started uploadcontactphoto: Contact number  = "
	      + contactNumber);
	    AppLog.logDebug("isBugosContactExit","Started uploadcontactphoto: Contact name  = "
	      + mtcDisplayName);
	    AppLog.logDebug("isBugosContactExit","Started uploadcontactphoto: Contact id    = "
	      + mtcContactId);
	    // An exact match compares two normalized numbers. If that fails, a suffix match is tried
	    // below.
	    if (mtcNumber.equalsIgnoreCase(contactNumber)) {
	     equivalent = true;
	     AppLog.logDebug("isBugosContactExit","found MTC contact;" + contactNumber);
	    } else {
	     String subnum = null;
	     // A "+" number loses its first four characters, so "+1235551234567" becomes "5551234567".
	     // A "0" number loses all leading zeros, so "0055512345" becomes "55512345". Any other
	     // number leaves subnum null and can only match exactly.
	     if (mtcNumber.startsWith("+")) {
	      subnum = mtcNumber.substring(4);
	      AppLog.logDebug("isBugosContactExit","MTC number starts with +; use the substring: "
	        + subnum);
	     } else if (mtcNumber.startsWith("0")) {
	      subnum = mtcNumber.substring(1);
	      while (subnum.startsWith("0")) {
	       subnum = subnum.substring(1);
	      }
	      AppLog.logDebug("isBugosContactExit","MTC number starts with 0; use the substring: "
	        + subnum);
	     }
	
	     // The suffix must have at least 7 characters and equal the end of the contact number;
	     // "5551234567" matches the contact number "05551234567".
	     if (AppUtils.isNotEmpty(subnum) && (subnum.length() >= 7)) {
	      if (AppUtils.isNotEmpty(contactNumber)
	        && (contactNumber.length() >= subnum.length())) {
	       if (subnum.equalsIgnoreCase(contactNumber
	         .substring(contactNumber.length()
	           - subnum.length()))) {
	        AppLog.logDebug("isBugosContactExit",contactNumber
	          + " number sub string: "
	          + contactNumber
	            .substring(contactNumber
	              .length()
	              - subnum.length()));
	        equivalent = true;
	      }
	     }
	    }
	   }
	   // The alert text is filled with this row's name and number and is shown on the MCClient
	   // instance through a main-looper handler.
	   if (equivalent && !mtcNames.contains(mtcContactId)) {
	    final String msg = String.format(aContext
	      .getResources().getString(
	        R.string.bogus_contact_alert),
	      mtcDisplayName, contactNumber);
	 
	    AppUtils.showAlert(MCClient
	      .getInstance(), msg,
	     new Handler(Looper.getMainLooper()));
	    mtcNames.add(mtcContactId);
	   }
	   c.moveToNext();
	   // Once any row for any MTC number has matched, result becomes true and stays true.
	   result = result || equivalent;
	  }
	 } catch (Exception e) {
	   // An exception is logged only for the current MTC number, and the outer loop goes on with
	   // the next one.
	   AppUtils.log(TAG, e);
	 } finally {
	  if (c != null) {
	   c.close();
	   c = null;
	  }
	 }
	}  
	}
	
	return result;
		
	}
	
	/**
	 * Delete all existing bogus contacts that share the magic cookie. Method
	 * for internal use only. This takes care of deleting static as well as dynamic
	 * bogus contacts.
	 */
	private static synchronized void deleteBogusContactsWithCookie(final Context aContext) {
		AppLog.logDebug(TAG, "deleteBogusContactsWithCookie() start");
	
		if (aContext == null) {
			AppLog.logError(TAG, "deleteBogusContactsWithCookie(): provided context is null, aborting...");
		} else {
			ArrayList<Long> contactIds = new ArrayList<Long>();
			
		    // search bogus contacts in the contacts provider data by cookie
			Cursor c = null;
			try {
				// Note.DATA1 is the generic DATA1 column, and no MIME type is filtered. Any data
				// row whose DATA1 equals the cookie therefore matches, since the LIKE pattern has
				// no wildcard.
				c = aContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, Note.DATA1 + " LIKE '" + MAGIC_COOKIE + "'", null, null);		
				if ((c != null) && (c.getCount() > 0)) {
					long id;
					while (c.moveToNext()) {
						id = c.getLong(c.getColumnIndex(Note.RAW_CONTACT_ID));
						// Several marker rows on one raw contact still yield a single id.
						if (!contactIds.contains(id)) {
							contactIds.add(id);
						}
					}
				}
			} catch (Exception e) {
				AppUtils.log(TAG, e);
			} finally {
				if (c != null) {
					c.close();
					c = null;
				}
			}

		    // If no marker was found, no batch is built and nothing is deleted.
		    if (!contactIds.isEmpty()) {
				ArrayList<ContentProviderOperation> ops =
						new ArrayList<ContentProviderOperation>();
				
				ContentProviderOperation.Builder contactBuilder = ContentProviderOperation
						.newDelete(RawContacts.CONTENT_URI);
				Iterator<Long> idIter = contactIds.iterator();
				
				while (idIter.hasNext()) {
					// The shared builder gets each id's selection just before build(), which gives
					// one delete operation per raw contact.
					contactBuilder.withSelection(BaseColumns._ID + "=?", new String[] {String.valueOf(idIter.next().longValue())});
					ops.add(contactBuilder.build());
				}
	
				try {
					ContentResolver cr = aContext.getContentResolver();
					ContentProviderResult[] results = cr.applyBatch(
							ContactsContract.AUTHORITY, ops);
					// Only the first operation's count decides which log message is written.
					ContentProviderResult result = results[0];
					
					if (result.count.intValue() == 0) {
						AppLog.logError(TAG, MCClient.LOG_PREFIX + " - Deleting bogus contacts with magic cookie failed!");
					} else {
						AppLog.logInfo(TAG, MCClient.LOG_PREFIX + " - Bogus contacts with magic cookie deleted!");
					}
				} catch (Exception e) {
					AppUtils.log(TAG, MCClient.LOG_PREFIX + " - Deleting bogus contact with magic cookie failed with exception: ", e);
				}
		    }

		    AppLog.logDebug(TAG, "deleteBogusContactsWithCookie() end");
		}
	}
	    
	/**
	 * Delete bogus contact, if its ID is found in the preferences. Method for
	 * internal use only. This deletes both types of bogus contacts.
	 * 
	 * @return True, if a bogus contact that matched the stored ID was deleted.
	 */
	private static synchronized boolean deleteCurrentBogusContact(final Context aContext) {
		AppLog.logDebug(TAG, "deleteCurrentBogusContact() start");
		
		if (aContext == null) {
			AppLog.logError(TAG, "deleteCurrentBogusContact(): provided context is null, aborting...");
			return false;
		}
		
		boolean success = false;
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(aContext);
		// -1 means no id is stored, either because none was ever created or because an earlier
		// call removed it.
		long bogusContactId = prefs.getLong(BOGUS_CONTACT_ID, -1);
		
		if (bogusContactId != -1) {
		    // Checks that the raw contact still exists. If it is gone, success stays false, so
		    // deleteDynamicBogusContacts falls back to the cookie sweep.
		    Cursor c = aContext.getContentResolver().query(
		    		ContactsContract.RawContacts.CONTENT_URI, null,
				    ContactsContract.RawContacts._ID + " = '" + bogusContactId
				    + "'", null, null);
		    
		    if ((c == null) || (c.getCount() <= 0)) {
				success = false;
				AppLog.logDebug(TAG, MCClient.LOG_PREFIX + " - No bogus contact found with id " + bogusContactId + "!");
		    } else {
				ArrayList<ContentProviderOperation> ops =
						new ArrayList<ContentProviderOperation>();
				
				ContentProviderOperation.Builder contactBuilder = ContentProviderOperation
						.newDelete(RawContacts.CONTENT_URI);
					    
				contactBuilder.withSelection("_id = ?", new String[] {String.valueOf(bogusContactId)});
				ops.add(contactBuilder.build());
					
				try {
					ContentResolver cr = aContext.getContentResolver();
					ContentProviderResult[] results = cr.applyBatch(
							ContactsContract.AUTHORITY, ops);
					ContentProviderResult result = results[0];
					
					// A zero count leaves success false, just as an exception does.
					if (result.count.intValue() == 0) {
						AppLog.logError(TAG, MCClient.LOG_PREFIX + " - Deleting bogus contact failed with id " + bogusContactId + "!");
					} else {
						success = true;
						AppLog.logInfo(TAG, MCClient.LOG_PREFIX + " - Bogus contact deleted with id: " + bogusContactId);
					}
				} catch (Exception e) {
					AppUtils.log(TAG, MCClient.LOG_PREFIX + " - Deleting bogus contact with id " + bogusContactId + " failed with exception: ", e);					
				}
		    }
	
			if (c != null) {
				c.close();
				c = null;
			}
	
		    // don't remember the id anymore, regardless of success
			Editor e = prefs.edit();
			e.remove(BOGUS_CONTACT_ID);
			e.commit();
		}

		AppLog.logDebug(TAG, "deleteCurrentBogusContact() end");

		return success;
	}

}
