/*
 * Represents one contact-list entry: a service-layer vCard together with its kind, display and
 * sort names, and the ids used to find its photo and phone data. The constructors derive a
 * lowercase sort name and an IM id and make sure a vCard object exists. The getters later fill in
 * the vCard, the photo and the work number lazily from ContactLookup and the Android contacts
 * provider, and cache them in fields. compareTo puts FOOTER entries last and then orders by sort
 * name and display name. Among equally named entries it puts LOCAL ones first. The photo id is the
 * contactId for LOCAL entries and the favoriteId for FAVORITE entries, and the vCard update time
 * is set from the same value.
 */
package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.chat.PresenceIcons;
import com.jalreto.mcclient.chat.PresenceManager;

public final class Contact implements Comparable
{
	private static final String TAG = "Contact";

	private final ContactKind type;
	private final String displayName;
	/**
	 * Never left null by a constructor; getImId and compareTo read it without a null check on the
	 * object itself.
	 */
	private com.jalreto.mcclient.service.Contact vCard;
	/**
	 * Lowercased by the six-argument constructor and the empty constructor; the vCard-only
	 * constructors leave it null, and compareTo then falls back to the display name.
	 */
	private String sortName;
	private boolean visible;
	/**
	 * Stored only; getImId reads the first IM address of the vCard rather than this field.
	 */
	private String imId;
	/**
	 * Cache for getWorkTel2, already normalized.
	 */
	private String workTel = null;
	private long contactId;
	private long favoriteId;
	/**
	 * Set only after a lookup succeeds or by markVCardLoaded; while false, loadVCard retries the
	 * lookup on each call.
	 */
	private boolean vCardLoaded = false;
	/**
	 * Meaningful only after getPhoto has run, since the placeholder also fills photo.
	 */
	private boolean hasPhoto = false;
	private Drawable photo;

	/**
	 * Delegates with contactId 0 and no IM id, so a CORPORATE contact takes its IM id from the
	 * given vCard.
	 */
	public Contact(final String displayName, final ContactKind type, final com.jalreto.mcclient.service.Contact contact, final String s) {
	    this(displayName, type, 0L, contact, s, null);
	}

	public Contact(final String s, final ContactKind type, final long contactId, final com.jalreto.mcclient.service.Contact vCard, final String sortName, final String imId) {
	    this.displayName = s.trim();
	    this.type = type;
	    this.contactId = contactId;
	    this.visible = true;
	    if (sortName == null) {
	        // With no explicit sort name, the first space-separated word of the raw name is used,
	        // e.g. "Anna Berg" gives "anna".
	        this.sortName = s.split(" ")[0].toLowerCase();
	    }
	    else {
	        this.sortName = sortName.toLowerCase();
	    }
	    // A CORPORATE contact without an explicit IM id takes the first IM address of its vCard;
	    // every other case stores the given id as is, possibly null.
	    if (imId == null && type == ContactKind.CORPORATE) {
	        if (vCard != null && vCard.getImAddresses() != null && !vCard.getImAddresses().isEmpty()) {
	            this.imId = (String)vCard.getImAddresses().get(0);
	        }
	    }
	    else {
	        this.imId = imId;
	    }
	    if (vCard != null) {
	        this.vCard = vCard;
	    }
	    else {
	        // Without a vCard, a minimal one is built from the names and the given IM id, so
	        // getVCard never returns null.
	        this.vCard = new com.jalreto.mcclient.service.Contact(this.displayName, this.sortName);
	        this.vCard.addImAddress(imId);
	    }
	    // For LOCAL entries the contact id doubles as the vCard update time, matching getPhotoId.
	    if (type == ContactKind.LOCAL && this.vCard != null) {
	        this.vCard.setUpdateTime(contactId);
	    }
	}

	public Contact(final ContactKind type, final com.jalreto.mcclient.service.Contact vCard, final long n) {
	    this(type, vCard);
	    this.contactId = n;
	    if (type == ContactKind.LOCAL && this.vCard != null) {
	        this.vCard.setUpdateTime(n);
	    }
	}

	/**
	 * Requires a vCard and takes the display name from its full name; sortName stays null and
	 * visible stays false.
	 */
	public Contact(final ContactKind type, final com.jalreto.mcclient.service.Contact vCard) {
	    if (vCard == null) {
	        throw new NullPointerException("vCard is not allowed to be null");
	    }
	    this.type = type;
	    this.vCard = vCard;
	    this.contactId = 0L;
	    this.displayName = vCard.getFullName();
	}

	/**
	 * Placeholder entry of kind EMPTY; marked as loaded so loadVCard never tries to look it up.
	 */
	public Contact() {
	    this.type = ContactKind.EMPTY;
	    this.vCard = new com.jalreto.mcclient.service.Contact("-", "-");
	    this.contactId = 0L;
	    this.displayName = "-";
	    this.sortName = "-";
	    this.vCardLoaded = true;
	}

	/**
	 * Same ordering as compareTo except that only this side is checked for FOOTER.
	 */
	private int compareContacts(final Contact contact) {
	    int arrayamountOfsortName;
	    if (this.type == ContactKind.FOOTER) {
	        arrayamountOfsortName = 1;
	    }
	    else {
	        if (this.sortName != null && contact.sortName != null) {
	            final int compareTo = this.sortName.compareTo(contact.sortName);
	            if (compareTo != 0) {
	                arrayamountOfsortName = compareTo;
	                return arrayamountOfsortName;
	            }
	        }
	        arrayamountOfsortName = this.displayName.compareTo(contact.displayName);
	        if (arrayamountOfsortName == 0) {
	            if (this.type == ContactKind.LOCAL && contact.type != ContactKind.LOCAL) {
	                arrayamountOfsortName = -1;
	            }
	            else if (this.type == ContactKind.LOCAL || contact.type != ContactKind.LOCAL) {
	                if (this.type == ContactKind.LOCAL) {
	                    arrayamountOfsortName = (int)(this.contactId - contact.contactId);
	                }
	                else {
	                    arrayamountOfsortName = this.vCard.hashCode() - contact.vCard.hashCode();
	                }
	            }
	            else {
	                arrayamountOfsortName = 1;
	            }
	        }
	    }
	    return arrayamountOfsortName;
	}

	/**
	 * Asks PresenceManager for the state by contact id, flagging whether the id is a LOCAL one;
	 * with no context the state is 0.
	 */
	private int resolvePresence(final Context context) {
	    int contactState = 0;
	    if (context != null) {
	        final PresenceManager instance = PresenceManager.getInstance(context);
	        final long contactId = this.contactId;
	        boolean presence = true;
	        if (this.type != ContactKind.LOCAL) {
	            presence = false;
	        }
	        contactState = instance.getContactState(contactId, presence);
	    }
	    return contactState;
	}

	/**
	 * Loads the photo bitmap for the photo id, falls back to the shared placeholder, and records
	 * in hasPhoto whether a real bitmap was found.
	 */
	private void loadPhoto() {
	    if (this.getPhotoId() > 0L) {
	        Bitmap loadPhotoBitmap = null;
	        try {
	            loadPhotoBitmap = ContactLookup.loadPhotoBitmap(AppUtils.getAppContext(), this.getPhotoId(), false);
	        }
	        catch (Exception ex) {
	            AppUtils.log("Contact", ex);
	        }
	        if (loadPhotoBitmap != null) {
	            this.photo = new BitmapDrawable(loadPhotoBitmap);
	        }
	    }
	    if (this.photo == null) {
	        this.hasPhoto = false;
	        this.photo = ContactLookup.placeholderPhoto;
	    }
	    else {
	        this.hasPhoto = true;
	    }
	}

	private String describe() {
	    return "displayname: " + this.displayName + ", type: " + this.type + ", vcard: " + this.vCard.toString() + ", contactId: " + this.contactId + ", sortName: " + this.sortName + ", visible: " + this.visible + ", imId: " + this.getImId();
	}

	/**
	 * Same state lookup as resolvePresence, mapped to an icon resource; a null context yields the
	 * icon for state 0.
	 */
	public final int getPresenceResource(final Context context) {
	    int contactState = 0;
	    if (context != null) {
	        final PresenceManager instance = PresenceManager.getInstance(context);
	        final long contactId = this.contactId;
	        boolean presence = true;
	        if (this.type != ContactKind.LOCAL) {
	            presence = false;
	        }
	        contactState = instance.getContactState(contactId, presence);
	    }
	    return PresenceIcons.getIcon(contactState);
	}

	public final String getDisplayName() {
	    return this.displayName;
	}

	public final void setVisible(final boolean visible) {
	    this.visible = visible;
	}

	/**
	 * Zero is ignored so that a known id is not wiped by an unset value.
	 */
	public final void setContactId(final long contactId) {
	    if (contactId != 0L) {
	        this.contactId = contactId;
	    }
	}

	public final ContactKind getType() {
	    return this.type;
	}

	/**
	 * Scans every phone row of this contact id and keeps the last row whose type (data2) is 3,
	 * ContactsContract's work type, normalizing its number (data1).
	 */
	public final String getWorkTel2(final Context context) {
	    // The work number is looked up while workTel has no text yet.
	    if (context != null && !AppUtils.hasText(this.workTel)) {
	        Cursor query = null;
	        try {
	            query = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, (String[])null, "contact_id = ?", new String[] { String.valueOf(this.contactId) }, (String)null);
	            if (query != null) {
	                final int columnIndex = query.getColumnIndex("data2");
	                final int columnIndex2 = query.getColumnIndex("data1");
	                if (query.moveToFirst()) {
	                    do {
	                        final int int1 = query.getInt(columnIndex);
	                        final String string = query.getString(columnIndex2);
	                        this.displayName.equalsIgnoreCase(string);
	                        switch (int1) {
	                            case 3: {
	                                this.workTel = AppUtils.normalizeNumber(string);
	                                break;
	                            }
	                        }
	                    } while (query.moveToNext());
	                }
	            }
	        }
	        catch (Exception ex) {
	            AppUtils.log("Contact", "getWorkTel() Exception occurred: ", ex);
	        }
	        finally {
	            if (query != null) {
	                query.close();
	            }
	        }
	    }
	    // Returns null when nothing was found or the context is null and no cached value exists.
	    return this.workTel;
	}

	/**
	 * Also stamps the favorite id as the vCard update time, as the constructors do with the
	 * contact id for LOCAL entries.
	 */
	public final void setFavoriteId(final long favoriteId) {
	    this.favoriteId = favoriteId;
	    if (this.vCard != null) {
	        this.vCard.setUpdateTime(favoriteId);
	    }
	}

	public final long getContactId() {
	    return this.contactId;
	}

	/**
	 * A null lookup result keeps the current vCard and leaves vCardLoaded false, so the next call
	 * tries again.
	 */
	public final com.jalreto.mcclient.service.Contact loadVCard(final Context context) {
	    if (!this.vCardLoaded) {
	        final com.jalreto.mcclient.service.Contact lookupVCard = ContactLookup.lookupVCard(this, context);
	        if (lookupVCard != null) {
	            this.vCard = lookupVCard;
	            this.vCardLoaded = true;
	            // The update time follows getPhotoId, i.e. contactId for LOCAL, favoriteId for
	            // FAVORITE, 0 otherwise.
	            this.vCard.setUpdateTime(this.getPhotoId());
	        }
	    }
	    return this.vCard;
	}

	public final int compareTo(final Object o) {
	    final Contact contact = (Contact)o;
	    int n;
	    // FOOTER on one side gives 1 or -1, so footers sort last; two footers compare equal.
	    if (this.type == ContactKind.FOOTER || contact.type == ContactKind.FOOTER) {
	        n = (this.type == ContactKind.FOOTER ? 1 : 0) - (contact.type == ContactKind.FOOTER ? 1 : 0);
	    }
	    else {
	        if (this.sortName != null && contact.sortName != null) {
	            final int compareTo = this.sortName.compareTo(contact.sortName);
	            if (compareTo != 0) {
	                n = compareTo;
	                return n;
	            }
	        }
	        n = this.displayName.compareTo(contact.displayName);
	        if (n == 0) {
	            // Equal names: LOCAL before non-LOCAL, two LOCAL entries by id difference (ids 5
	            // and 9 give -4), two non-LOCAL entries by vCard hash difference.
	            if (this.type == ContactKind.LOCAL && contact.type != ContactKind.LOCAL) {
	                n = -1;
	            }
	            else if (this.type == ContactKind.LOCAL || contact.type != ContactKind.LOCAL) {
	                if (this.type == ContactKind.LOCAL) {
	                    n = (int)(this.contactId - contact.contactId);
	                }
	                else {
	                    n = this.vCard.hashCode() - contact.vCard.hashCode();
	                }
	            }
	            else {
	                n = 1;
	            }
	        }
	    }
	    return n;
	}

	public final com.jalreto.mcclient.service.Contact getVCard() {
	    return this.vCard;
	}

	public final String getSortName() {
	    return this.sortName;
	}

	public final boolean isVisible() {
	    return this.visible;
	}

	/**
	 * Calls getPhoto first because hasPhoto is only set once the photo has been resolved.
	 */
	public final boolean hasPhotoLoaded() {
	    this.getPhoto();
	    return this.hasPhoto;
	}

	public final Drawable getPhoto() {
	    // The placeholder is cached too, so a failed load is not retried on later calls.
	    if (this.photo == null) {
	        if (this.getPhotoId() > 0L) {
	            Bitmap loadPhotoBitmap = null;
	            try {
	                loadPhotoBitmap = ContactLookup.loadPhotoBitmap(AppUtils.getAppContext(), this.getPhotoId(), false);
	            }
	            catch (Exception ex) {
	                AppUtils.log("Contact", ex);
	            }
	            if (loadPhotoBitmap != null) {
	                this.photo = new BitmapDrawable(loadPhotoBitmap);
	            }
	        }
	        if (this.photo == null) {
	            this.hasPhoto = false;
	            this.photo = ContactLookup.placeholderPhoto;
	        }
	        else {
	            this.hasPhoto = true;
	        }
	    }
	    return this.photo;
	}

	public final String getImId() {
	    String s = null;
	    if (this.vCard != null && !this.vCard.getImAddresses().isEmpty()) {
	        s = (String)this.vCard.getImAddresses().get(0);
	    }
	    return s;
	}

	public final long getFavoriteId() {
	    return this.favoriteId;
	}

	/**
	 * Kinds other than LOCAL and FAVORITE return 0, which makes getPhoto skip the bitmap lookup.
	 */
	public final long getPhotoId() {
	    long n;
	    if (this.type == ContactKind.LOCAL) {
	        n = this.contactId;
	    }
	    else if (this.type == ContactKind.FAVORITE) {
	        n = this.favoriteId;
	    }
	    else {
	        n = 0L;
	    }
	    return n;
	}

	/**
	 * Returns this so the call can be chained when building a contact whose vCard is already
	 * complete.
	 */
	public final Contact markVCardLoaded() {
	    this.vCardLoaded = true;
	    return this;
	}

	public final boolean isVCardLoaded() {
	    return this.vCardLoaded;
	}

	/**
	 * Used when contacts are concatenated into log messages, e.g. in updateFavorite2.
	 */
	public final String toString() {
	    return this.displayName;
	}
}
