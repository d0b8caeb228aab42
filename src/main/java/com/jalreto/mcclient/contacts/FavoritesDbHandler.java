/*
 * Stores an ordered list of favorite contacts in one SQLite table and rebuilds them. saveAll loads
 * each entry's vCard, then in one transaction empties the table and writes each entry at its list
 * index through addContact. A contact with several values in its other, cell, home, work or IM
 * list becomes a parent row plus child rows that point back to it through parent_id. loadAll reads
 * rows in position order, merges child rows into their parent's entry and pads the result with
 * blank entries, while loadEntry2 rebuilds one full contact from a parent and its children. Each
 * database method first calls ensureOpen, and the handler is shared through the synchronized
 * getInstance/closeInstance pair.
 */
package com.jalreto.mcclient.contacts;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FavoritesDbHandler {

	/**
	 * Initial size of the list and map in loadAll and the minimum length of the list it returns,
	 * because loadAll pads with blank entries up to this count.
	 */
	public static final int DEFAULT_CAPACITY = 12;

	private static final String LOG_TAG = "FavoritesDbHandler";

	public static final String TABLE_NAME = "favorites";

	/**
	 * Singleton created lazily by getInstance and cleared by closeInstance.
	 */
	private static FavoritesDbHandler instance;

	public static final String COLUMN_ID = "_id";

	/**
	 * 0 marks a parent row; each child row of a split contact holds its parent's _id here.
	 */
	public static final String COLUMN_PARENT_ID = "parent_id";

	/**
	 * Index of the entry in the list given to saveAll; a parent and its child rows share it, and
	 * loadAll orders by it.
	 */
	public static final String COLUMN_POSITION = "position";

	/**
	 * 1 when the saved entry was of kind EMPTY, which loadAll turns back into a blank placeholder.
	 */
	public static final String COLUMN_EMPTY_CONTACT = "empty_contact";
	
	/**
	 * The entry's favorite id; when positive, loadAll and findEntry try to resolve the contact
	 * through ContactLookup by this id.
	 */
	public static final String COLUMN_ALTERNATE_ID = "alternate_id";
	

	public static final String COLUMN_FULL_NAME = "full_name";

	public static final String COLUMN_NAME = "name";

	public static final String COLUMN_NUMBER_OTHER = "number_other";

	public static final String COLUMN_NUMBER_CELL = "number_cell";

	public static final String COLUMN_NUMBER_HOME = "number_home";

	public static final String COLUMN_NUMBER_WORK = "number_work";

	public static final String COLUMN_NUMBER_FAX = "number_fax";

	/**
	 * Holds the IM address at the row's list index, searched by findIdByPresence.
	 */
	public static final String COLUMN_PRESENCE_ID = "presence_id";

	public static final String COLUMN_VIDEO = "video";

	public static final String COLUMN_ORGANIZATION = "organization";

	public static final String COLUMN_JOB_TITLE = "job_title";

	public static final String COLUMN_WEBSITE = "website";

	public static final String COLUMN_POSTAL_ADDRESS = "postal_address";

	/**
	 * Copied into the parent and every child row from isSplit, so all rows of one contact carry
	 * the same flag.
	 */
	public static final String COLUMN_SPLIT = "split";

	/**
	 * full_name, name, position, empty_contact and split are NOT NULL, so a vCard with a null full
	 * name or nickname makes insert return -1.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ COLUMN_ID + " integer primary key autoincrement, " + COLUMN_PARENT_ID + " integer, " + COLUMN_POSITION
			+ " integer not null, " + COLUMN_EMPTY_CONTACT + " integer not null, " + COLUMN_ALTERNATE_ID + " integer, "
			+ COLUMN_FULL_NAME + " text not null, " + COLUMN_NAME + " text not null, " + COLUMN_NUMBER_OTHER + " text, "
			+ COLUMN_NUMBER_CELL + " text, " + COLUMN_NUMBER_HOME + " text, " + COLUMN_NUMBER_WORK + " text, "
			+ COLUMN_NUMBER_FAX + " text, " + COLUMN_PRESENCE_ID + " text, " + COLUMN_VIDEO + " text, "
			+ COLUMN_ORGANIZATION + " text, " + COLUMN_JOB_TITLE + " text, " + COLUMN_WEBSITE + " text, "
			+ COLUMN_POSTAL_ADDRESS + " text, " + COLUMN_SPLIT + " integer not null); ";

	private final Context context;

	/**
	 * Not final because ensureOpen swaps in a freshly opened database when this one has been
	 * closed.
	 */
	private SQLiteDatabase database;

	/**
	 * Private so instances only come from getInstance; opens the writable database at once.
	 */
	private FavoritesDbHandler(Context aContext) {
		context = aContext;
		database = ContactsDbHelper.getInstance(context).getWritableDatabase();
	}

	/**
	 * When the list is null or shorter than index + 1 the key is left out, so the column stays
	 * NULL in the inserted row.
	 */
	private static void putListValue(ContentValues values, String key, List<String> list, int index) {
		if (list != null && list.size() > index) {
			values.put(key, list.get(index));
		}
	}

	/**
	 * A contact is split when any of other, cell, home, work or IM lists has more than one entry.
	 * The fax list is not checked, so several fax numbers alone do not cause child rows.
	 */
	private static boolean isSplit(Contact entry) {
		return (AppUtils.hasMultiple(entry.getOtherNumbers()) || AppUtils.hasMultiple(entry.getCellNumbers())
				|| AppUtils.hasMultiple(entry.getHomeNumbers()) || AppUtils.hasMultiple(entry.getWorkNumbers()) || AppUtils
					.hasMultiple(entry.getImAddresses()));
	}

	/**
	 * Returns the longest of the other, cell, home, work and IM lists, e.g. sizes 1, 3, 0, 2, 1
	 * give 3, so one parent and two child rows are written. Null lists count as 0 and fax numbers
	 * are not counted.
	 */
	private static int countValues(Contact entry) {
		int value = 0;
		if (entry.getOtherNumbers() != null)
			value = entry.getOtherNumbers().size();
		if (entry.getCellNumbers() != null && entry.getCellNumbers().size() > value)
			value = entry.getCellNumbers().size();
		if (entry.getHomeNumbers() != null && entry.getHomeNumbers().size() > value)
			value = entry.getHomeNumbers().size();
		if (entry.getWorkNumbers() != null && entry.getWorkNumbers().size() > value)
			value = entry.getWorkNumbers().size();
		if (entry.getImAddresses() != null && entry.getImAddresses().size() > value)
			value = entry.getImAddresses().size();
		return value;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails or the database cannot be reopened; both
	 * cases are logged.
	 */
	private long insertRow(ContentValues values) {
		long result = -1;
		if (ensureOpen()) {
			result = database.insert(TABLE_NAME, null, values);
			if (result == -1) {
				AppLog.logError(LOG_TAG, "failed to add entry to the database");
			}
		} else {
			AppLog.logError(LOG_TAG, "addEntry() - error: database is closed");
		}
		return result;

	}

	/**
	 * Returns the parent row's id, or -1 for a null vCard or a failed parent insert; child insert
	 * results are not passed back.
	 */
	private long addContact(Contact vcard, int position, boolean emptyContact, long alternateId) {
		int i;
		long result = -1;
		if (vcard != null) {
			// build base values
			boolean split = isSplit(vcard);
			// baseValues holds the columns shared by the parent and every child row; each row then
			// gets its own copy plus its list values.
			ContentValues baseValues = new ContentValues(16);
			baseValues.put(FavoritesDbHandler.COLUMN_POSITION, position);
			baseValues.put(FavoritesDbHandler.COLUMN_EMPTY_CONTACT, emptyContact ? 1 : 0);
			baseValues.put(FavoritesDbHandler.COLUMN_ALTERNATE_ID, alternateId);
			baseValues.put(FavoritesDbHandler.COLUMN_FULL_NAME, vcard.getFullName());
			baseValues.put(FavoritesDbHandler.COLUMN_NAME, vcard.getNickName());
			baseValues.put(FavoritesDbHandler.COLUMN_VIDEO, vcard.getVideo());
			baseValues.put(FavoritesDbHandler.COLUMN_ORGANIZATION, vcard.getOrganization());
			baseValues.put(FavoritesDbHandler.COLUMN_JOB_TITLE, vcard.getJobTitle());
			baseValues.put(FavoritesDbHandler.COLUMN_POSTAL_ADDRESS, vcard.getPostalAddress());
			baseValues.put(FavoritesDbHandler.COLUMN_SPLIT, split ? 1 : 0);
			// insert main record (or first split sub-record)
			ContentValues mainValues = new ContentValues(baseValues);
			// Index 0 of each list goes into the parent row, so an unsplit contact fits entirely
			// in one row.
			putListValue(mainValues, FavoritesDbHandler.COLUMN_NUMBER_OTHER, vcard.getOtherNumbers(), 0);
			putListValue(mainValues, FavoritesDbHandler.COLUMN_NUMBER_CELL, vcard.getCellNumbers(), 0);
			putListValue(mainValues, FavoritesDbHandler.COLUMN_NUMBER_HOME, vcard.getHomeNumbers(), 0);
			putListValue(mainValues, FavoritesDbHandler.COLUMN_NUMBER_WORK, vcard.getWorkNumbers(), 0);
			// The fax column holds the first fax number; loadEntry2 reads it back into the fax
			// list.
			putListValue(mainValues, FavoritesDbHandler.COLUMN_NUMBER_FAX, vcard.getFaxNumbers(), 0);
			putListValue(mainValues, FavoritesDbHandler.COLUMN_PRESENCE_ID, vcard.getImAddresses(), 0);
			// parent_id 0 is what loadAll and loadEntry2 use to tell the parent apart from its
			// children.
			mainValues.put(FavoritesDbHandler.COLUMN_PARENT_ID, 0);
			result = insertRow(mainValues);
			// write sub-records if split
			if (split && result != -1) {
				// The loop starts at 1 because index 0 is in the parent; e.g. cell size 3 and
				// other lists size 1 gives max 3, so two children hold cell[1] and cell[2] with
				// the other number columns NULL.
				final int max = countValues(vcard);
				for (i = 1; i < max; i++) {
					ContentValues values = new ContentValues(baseValues);
					putListValue(values, FavoritesDbHandler.COLUMN_NUMBER_OTHER, vcard.getOtherNumbers(), i);
					putListValue(values, FavoritesDbHandler.COLUMN_NUMBER_CELL, vcard.getCellNumbers(), i);
					putListValue(values, FavoritesDbHandler.COLUMN_NUMBER_HOME, vcard.getHomeNumbers(), i);
					putListValue(values, FavoritesDbHandler.COLUMN_NUMBER_WORK, vcard.getWorkNumbers(), i);
					putListValue(values, FavoritesDbHandler.COLUMN_NUMBER_FAX, vcard.getFaxNumbers(), i);
					putListValue(values, FavoritesDbHandler.COLUMN_PRESENCE_ID, vcard.getImAddresses(), i);
					// Links the child to the parent's new _id, which is why children are written
					// only after the parent insert succeeds.
					values.put(FavoritesDbHandler.COLUMN_PARENT_ID, result);
					insertRow(values);
				}
			}
		}
		return result;
	}

	/**
	 * Replaces the whole table with entries and returns true only if nothing threw and every
	 * written parent row got an id; a null list throws inside the try and yields false.
	 */
	public synchronized boolean saveAll(List<com.jalreto.mcclient.contacts.Contact> entries, Context context) {
		boolean result = false;
		boolean transactionBegun = false;
		if (ensureOpen()) {
			try {
				AppLog.logDebug(LOG_TAG, "saving all favorites - size=" + entries.size());
				// vCards are loaded before the transaction begins, so slow loading does not hold
				// the database transaction open.
				for (com.jalreto.mcclient.contacts.Contact aFav : entries) {
					if (aFav != null) {
						aFav.loadVCard(context);
					}
				}
				// Set true before writing so that any failed row or exception below can clear it.
				result = true;
				database.beginTransaction();
				transactionBegun = true;
				// Deleting inside the transaction means an exception rolls back to the old rows
				// instead of leaving an empty table.
				deleteAll();
				for (int i = 0; i < entries.size(); i++) {
					com.jalreto.mcclient.contacts.Contact fav = entries.get(i);
					// A null slot is replaced by a fresh wrapper; positions come from i, so later
					// entries keep their list index either way.
					if (fav == null) {
						fav = new com.jalreto.mcclient.contacts.Contact();
					}
					// Entries whose vCard is not loaded are skipped, leaving no row at that
					// position.
					if (fav.isVCardLoaded()) {
						Contact vc = fav.getVCard();
						// The position is i, the empty flag is set for kind EMPTY, and the entry's
						// favorite id is stored as alternate_id.
						long id = addContact(vc, i, fav.getType().equals(ContactKind.EMPTY), fav.getFavoriteId());
						// A failed row only clears result; the loop continues and the transaction
						// is still committed, keeping the other rows.
						if (id == -1) {
							result = false;
						} else {
							// The wrapper takes the new parent row id as its contact id.
							fav.setContactId(id);
						}
					}
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				AppUtils.log("FavoritesDbHandler", "", e);
				result = false;
			} finally {
				// endTransaction commits when setTransactionSuccessful ran and rolls back
				// otherwise; it is skipped when beginTransaction was never reached.
				if (transactionBegun) {
					database.endTransaction();
				}
			}
		} else {
			AppLog.logError(LOG_TAG, "addAllEntries() - error: database is closed");
		}
		return result;
	}

	/**
	 * Removes every row, parents and children alike; saveAll calls it inside its transaction.
	 */
	public synchronized void deleteAll() {
		if (ensureOpen()) {
			database.delete(TABLE_NAME, null, null);
		} else {
			AppLog.logError(LOG_TAG, "deleteAllEntries() - error: database is closed");
		}
	}

	/**
	 * Reopens only when a database exists but is closed and a context is known: it releases the
	 * helper so getInstance builds a fresh one, then returns whether the new database is open. In
	 * every other case it returns true without further checks.
	 */
	private boolean ensureOpen() {
		boolean result = true;
		if ((database != null) && (!database.isOpen()) && (context != null)) {
			AppLog.logWarning(LOG_TAG, "databaseOpen() - database closed - reopening the database");
			ContactsDbHelper.releaseInstance();
			database = ContactsDbHelper.getInstance(context).getWritableDatabase();
			result = ((database != null) && (database.isOpen()));
		}
		return result;
	}

	/**
	 * Only the first caller's context is kept; later calls return the same handler whatever
	 * context they pass.
	 */
	public static synchronized FavoritesDbHandler getInstance(Context context) {
		if (instance == null) {
			instance = new FavoritesDbHandler(context);
		}
		return instance;
	}

	/**
	 * Releases the helper and drops the singleton, so the next getInstance opens the database
	 * again.
	 */
	public static synchronized void closeInstance() {
		if (instance != null) {
			ContactsDbHelper.releaseInstance();
			instance = null;
		}
	}

	/**
	 * Counts every row, so a split contact with two child rows counts three times.
	 */
	private long getFavoritesSize2() {
		long result = 0;
		if (ensureOpen()) {
			final SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM " + TABLE_NAME);
			result = statement.simpleQueryForLong();
		} else {
			AppLog.logError(LOG_TAG, "getFavoritesSize() - error: database is closed");
		}
		return result;
	}

	/**
	 * direct matches presence_id exactly; otherwise it matches by prefix using presence + "%". The
	 * first hit by name is returned, and 0 means empty input, no match, a closed database or an
	 * exception.
	 */
	private long findIdByPresence(String presence, boolean direct) {
		long result = 0;
		if (AppUtils.isNotEmpty(presence)) {
			if (ensureOpen()) {
				String[] columns = { FavoritesDbHandler.COLUMN_ID };
				String selection = "";
				String[] selectionArgs;
				if (direct) {
					selection = FavoritesDbHandler.COLUMN_PRESENCE_ID + " = ?";
					selectionArgs = new String[] { presence };
				} else {
					selection = FavoritesDbHandler.COLUMN_PRESENCE_ID + " LIKE ?";
					selectionArgs = new String[] { presence + "%" };
				}
				Cursor cursor = null;
				try {
					cursor = database.query(FavoritesDbHandler.TABLE_NAME, columns, selection, selectionArgs, null,
							null, FavoritesDbHandler.COLUMN_NAME + " ASC");
					if ((cursor != null) && (cursor.moveToFirst())) {
						result = cursor.getLong(0);
					}
				} catch (Exception e) {
					AppUtils.log("FavoritesDbHandler", "getIdFromEmail() - Exception occurred: ", e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				AppLog.logError(LOG_TAG, "getDisplayNameWithEmail() - error: database is closed");
			}
		}
		return result;
	}

	/**
	 * Text from the first '@' on is cut off, e.g. "1234@host" is searched as "1234". It must equal
	 * the work, cell, home or other column; fax is not searched. Returns 0 when nothing matches.
	 */
	private long findIdByNumber(String number) {
		long result = 0;
		if (AppUtils.isNotEmpty(number)) {
			if (number.contains("@")) {
				number = number.substring(0, number.indexOf("@"));
			}
			if (ensureOpen()) {
				String[] columns = { FavoritesDbHandler.COLUMN_ID };
				String selection = FavoritesDbHandler.COLUMN_NUMBER_WORK + " = ? OR "
						+ FavoritesDbHandler.COLUMN_NUMBER_CELL + " = ? OR "
						+ FavoritesDbHandler.COLUMN_NUMBER_HOME + " = ? OR "
						+ FavoritesDbHandler.COLUMN_NUMBER_OTHER + " = ?";
				String[] selectionArgs = { number, number, number, number };
				Cursor cursor = null;
				try {
					cursor = database.query(FavoritesDbHandler.TABLE_NAME, columns, selection, selectionArgs, null,
							null, FavoritesDbHandler.COLUMN_NAME + " ASC");
					if ((cursor != null) && (cursor.moveToFirst())) {
						result = cursor.getLong(0);
					}
				} catch (Exception e) {
					AppUtils.log("FavoritesDbHandler", "getIdFromNumber() - Exception occurred: ", e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				AppLog.logError(LOG_TAG, "getIdFromNumber() - error: database is closed");
			}
		}
		return result;
	}

	/**
	 * A presence id is tried as an exact presence match, then as a number, then as a presence
	 * prefix; any other source is tried as a number and then as a prefix. The first nonzero id
	 * stops the search.
	 */
	private com.jalreto.mcclient.contacts.Contact findEntry(String source) {
		com.jalreto.mcclient.contacts.Contact contact = null;
		long id = 0;
		if (AppUtils.isPresenceId(source)) {
			id = findIdByPresence(source, true);
			if (id == 0) {
				id = findIdByNumber(source);
				if (id == 0) {
					id = findIdByPresence(source, false);
				}
			}
		} else {
			id = findIdByNumber(source);
			if (id == 0) {
				id = findIdByPresence(source, false);
			}
		}
		if (id != 0) {
			contact = loadEntry2(id);
			// A positive favorite id means the stored row points at another contact, so the result
			// is replaced by ContactLookup's entry, which can be null.
			if (contact.getFavoriteId() > 0) {
				contact = ContactLookup.findById(contact.getFavoriteId());
			}
		}
		return contact;
	}

	/**
	 * Returns null when the database cannot be reopened or the cursor is null; if an exception
	 * occurs mid-read, the list built so far is returned without padding.
	 */
	@SuppressLint("UseSparseArrays")
	public final List<com.jalreto.mcclient.contacts.Contact> loadAll() {
		List<com.jalreto.mcclient.contacts.Contact> list = null;
		if (ensureOpen()) {
			Cursor cursor = null;
			String[] columns = { COLUMN_ID, COLUMN_PARENT_ID, COLUMN_EMPTY_CONTACT, COLUMN_ALTERNATE_ID,
					COLUMN_FULL_NAME, COLUMN_NAME, COLUMN_PRESENCE_ID };
			try {
				cursor = database.query(TABLE_NAME, columns, null, null, null, null, COLUMN_POSITION + " ASC");
				if (cursor != null) {
					list = new ArrayList<com.jalreto.mcclient.contacts.Contact>(DEFAULT_CAPACITY);
					// Maps a parent row id to the entry built for it, so child rows, whose
					// parent_id is that id, join the same entry instead of adding list items.
					Map<Long, com.jalreto.mcclient.contacts.Contact> cache = new HashMap<Long, com.jalreto.mcclient.contacts.Contact>(DEFAULT_CAPACITY);
					if (cursor.moveToFirst()) {
						final int columnId = cursor.getColumnIndex(COLUMN_ID);
						final int columnEmpty = cursor.getColumnIndex(COLUMN_EMPTY_CONTACT);
						final int columnAlternate = cursor.getColumnIndex(COLUMN_ALTERNATE_ID);
						final int columnFullName = cursor.getColumnIndex(COLUMN_FULL_NAME);
						final int columnName = cursor.getColumnIndex(COLUMN_NAME);
						final int columnPresence = cursor.getColumnIndex(COLUMN_PRESENCE_ID);
						final int columnParent = cursor.getColumnIndex(COLUMN_PARENT_ID);
						do {
							long id = cursor.getLong(columnId);
							long key = cursor.getLong(columnParent);
							// key 0 marks a parent row, which looks itself up by its own _id; a
							// child row looks up its parent_id.
							com.jalreto.mcclient.contacts.Contact slave = cache.get(key == 0 ? id : key);
							Contact vc = null;
							if (slave != null) {
								vc = slave.getVCard();
							}
							int empty = cursor.getInt(columnEmpty);
							// Empty rows yield one blank wrapper per parent id, keeping that list
							// slot filled.
							if (empty == 1) {
								if ((slave == null)) {
									slave = new com.jalreto.mcclient.contacts.Contact();
									cache.put(key == 0 ? id : key, slave);
									list.add(slave);
								}
							} else {
								long alternate = cursor.getLong(columnAlternate);
								// With a positive alternate id the entry comes from ContactLookup
								// and is wrapped as a favorite under this row's id. If the lookup
								// finds nothing, the stored names and IM address are used instead.
								// Rows whose key already has an entry add nothing.
								if (alternate > 0) {
									if ((slave == null)) {
										com.jalreto.mcclient.contacts.Contact entry = ContactLookup.findById(alternate);
										if (entry != null) {
											com.jalreto.mcclient.contacts.Contact fav = new com.jalreto.mcclient.contacts.Contact(ContactKind.FAVORITE, entry.getVCard(), id);
											fav.setFavoriteId(alternate);
											fav.loadVCard(context);
											cache.put(key == 0 ? id : key, fav);
											list.add(fav);
										} else {
											vc = new Contact(cursor.getString(columnFullName),
													cursor.getString(columnName));
											vc.addImAddress(cursor.getString(columnPresence));
											com.jalreto.mcclient.contacts.Contact fav = new com.jalreto.mcclient.contacts.Contact(ContactKind.FAVORITE, vc, id);
											fav.setFavoriteId(cursor.getLong(columnAlternate));
											cache.put(key == 0 ? id : key, fav);
											list.add(fav);
										}
									}
								} else {
									// The first row for a key builds a minimal vCard with names
									// and IM address only. Later rows sharing that key only add
									// their IM address to it.
									if ((vc == null)) {
										vc = new Contact(cursor.getString(columnFullName), cursor.getString(columnName));
										vc.addImAddress(cursor.getString(columnPresence));
										if ((slave == null)) {
											com.jalreto.mcclient.contacts.Contact fav = new com.jalreto.mcclient.contacts.Contact(ContactKind.FAVORITE, vc, id);
											fav.setFavoriteId(cursor.getLong(columnAlternate));
											cache.put(key == 0 ? id : key, fav);
											list.add(fav);
										}
									} else {
										vc.addImAddress(cursor.getString(columnPresence));
									}
								}
							}
						} while (cursor.moveToNext());
						// getCount includes child rows, so it can exceed the number of list
						// entries.
						AppLog.logDebug(LOG_TAG, "loaded entries. returning result. length=" + cursor.getCount());
					}
					// Pads with blank wrappers, e.g. 5 favorites gain 7 blanks to reach 12. A list
					// already longer than DEFAULT_CAPACITY is left as is.
					for (int i = list.size(); i < DEFAULT_CAPACITY; i++) {
						list.add(new com.jalreto.mcclient.contacts.Contact());
					}
				} else {
					AppLog.logDebug(LOG_TAG, "cursor = null or cursor is empty. returning null. cursor=" + cursor);
				}
			} catch (Exception e) {
				AppUtils.log("FavoritesDbHandler", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			AppLog.logError(LOG_TAG, "loadAllEntries() - error: database is closed");
		}
		return list;
	}

	/**
	 * Returns the full contact stored under parent id id with all its child rows, or null when no
	 * row matches, the database stays closed or the query throws.
	 */
	protected final com.jalreto.mcclient.contacts.Contact loadEntry2(long id) {
		com.jalreto.mcclient.contacts.Contact vc = null;
		if (ensureOpen()) {
			Contact vcard = null;
			Cursor cursor = null;
			
			final String[] columns = { COLUMN_ALTERNATE_ID, COLUMN_FULL_NAME, COLUMN_NAME, COLUMN_NUMBER_OTHER,
					COLUMN_NUMBER_CELL, COLUMN_NUMBER_HOME, COLUMN_NUMBER_WORK, COLUMN_NUMBER_FAX, COLUMN_PRESENCE_ID,
					COLUMN_VIDEO, COLUMN_ORGANIZATION, COLUMN_JOB_TITLE, COLUMN_WEBSITE, COLUMN_POSTAL_ADDRESS };

			// id is a long, so concatenating it yields only digits; the OR pulls in the parent and
			// its children in one query.
			final String where = FavoritesDbHandler.COLUMN_ID + " = " + id + " OR " + FavoritesDbHandler.COLUMN_PARENT_ID
					+ " = " + id;

			try {
				cursor = database.query(FavoritesDbHandler.TABLE_NAME, columns, where, null, null, null,
						FavoritesDbHandler.COLUMN_NAME + " ASC");
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						final int columnAlternate = cursor.getColumnIndex(COLUMN_ALTERNATE_ID);
						final int columnFullName = cursor.getColumnIndex(COLUMN_FULL_NAME);
						final int columnName = cursor.getColumnIndex(COLUMN_NAME);
						final int columnNumberOther = cursor.getColumnIndex(COLUMN_NUMBER_OTHER);
						final int columnNumberCell = cursor.getColumnIndex(COLUMN_NUMBER_CELL);
						final int columnNumberHome = cursor.getColumnIndex(COLUMN_NUMBER_HOME);
						final int columnNumberWork = cursor.getColumnIndex(COLUMN_NUMBER_WORK);
						final int columnNumberFax = cursor.getColumnIndex(COLUMN_NUMBER_FAX);
						final int columnPresence = cursor.getColumnIndex(COLUMN_PRESENCE_ID);
						final int columnVideo = cursor.getColumnIndex(COLUMN_VIDEO);
						final int columnOrganization = cursor.getColumnIndex(COLUMN_ORGANIZATION);
						final int columnJobTitle = cursor.getColumnIndex(COLUMN_JOB_TITLE);
						final int columnWebsite = cursor.getColumnIndex(COLUMN_WEBSITE);
						final int columnPostalAddress = cursor.getColumnIndex(COLUMN_POSTAL_ADDRESS);
						// Names and scalar fields come from the first row; addContact copies them
						// into every row of a contact, so any row gives the same values.
						vcard = new Contact(cursor.getString(columnFullName), cursor.getString(columnName));
						vcard.setOrganization(cursor.getString(columnOrganization));
						vcard.setJobTitle(cursor.getString(columnJobTitle));
						vcard.setPostalAddress(cursor.getString(columnPostalAddress));
						vcard.setVideo(cursor.getString(columnVideo));
						// The wrapper takes the row id as its id and alternate_id as its favorite
						// id, which findEntry then checks.
						vc = new com.jalreto.mcclient.contacts.Contact(ContactKind.FAVORITE, vcard, id);
						vc.setFavoriteId(cursor.getLong(columnAlternate));
						// Each row adds its own value to every list, rebuilding the lists that
						// addContact spread across parent and child rows.
						do {
							vcard.addOtherNumber(cursor.getString(columnNumberOther));
							vcard.addCellNumber(cursor.getString(columnNumberCell));
							vcard.addHomeNumber(cursor.getString(columnNumberHome));
							vcard.addWorkNumber(cursor.getString(columnNumberWork));
							vcard.addFaxNumber(cursor.getString(columnNumberFax));
							vcard.addImAddress(cursor.getString(columnPresence));
						} while (cursor.moveToNext());
						// Marked loaded only after all rows have been read, so saveAll's
						// isVCardLoaded check sees the complete lists.
						vc.markVCardLoaded();
					}
				} else {
					AppLog.logDebug(LOG_TAG, "cursor = null or cursor is empty. returning null. cursor=" + cursor);
				}
			} catch (Exception e) {
				AppUtils.log(LOG_TAG, e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			AppLog.logError(LOG_TAG, "loadEntry() - error: database is closed");
		}
		return vc;
	}
}
