package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;

/**
 * 
 * Contacts database
 * 
 */
public final class ContactsDbHelper extends SQLiteOpenHelper {

	/**
	 * Logging tag
	 */
	private static final String TAG = "ContactsDbHelper";

	/**
	 * The database version
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Contacts database name
	 */
	private static final String DATABASE_NAME = "client_contacts";

	/**
	 * The singleton instance
	 */
	private static ContactsDbHelper instance = null;

	/**
	 * Instruction for creating the favorites table
	 * */
	private static final String TABLE_FAVORITES_CREATE = "CREATE TABLE IF NOT EXISTS favorites "
			+ "(_id integer primary key autoincrement, "
			+ "parent_id integer, " + "position integer not null, "
			+ "empty_contact integer not null, "
			+ "alternate_id integer, " + "full_name text not null, "
			+ "name text not null, " + "number_other text, "
			+ "number_cell text, " + "number_home text, "
			+ "number_work text, " + "number_fax text, "
			+ "presence_id text, " + "video text, " + "organization text, "
			+ "job_title text, " + "website text, " + "postal_address text, "
			+ "split integer not null); ";

	/**
	 * Get the singleton instance of the ContactsDbHelper
	 */
	public static synchronized ContactsDbHelper getInstance(Context ctx) {

		// A new helper is made only after releaseInstance has dropped the old one to null.
		if (instance == null)
			instance = new ContactsDbHelper(ctx);

		return instance;
	}

	/**
	 * The number of references currently pointing to this database. Set to zero
	 * at creation by default.
	 */
	private int referenceCount = 0;

	/**
	 * Private constructor, as we want to use the singleton pattern for this
	 * class
	 * 
	 * @param context
	 *            The context that the database is being opened from
	 */
	private ContactsDbHelper(Context context) {
		// Raising DATABASE_VERSION runs onUpgrade, which drops all favorites.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		AppLog.logInfo(TAG, "ctor() - creating a new instance");
	}

	/**
	 * Drop and recreate the favorites table
	 */
	public void deleteDatabase3() {
		try {

			SQLiteDatabase contactsDb = super.getWritableDatabase();

			contactsDb.execSQL("DROP TABLE IF EXISTS favorites");

			// Recreating through onCreate keeps the emptied table on the same schema as a fresh
			// install.
			onCreate(contactsDb);

		} catch (SQLException e) {
			AppUtils.log(TAG, "deleteDatabase() - failed:", e);
		}
	}

	/**
	 * Releases one reference to the singleton instance and closes the
	 * {@link SQLiteDatabase} when no references are left
	 */
	public static synchronized void releaseInstance() {

		// The count only grows through the two get...Database overrides, and it never goes below
		// zero.
		if (instance != null) {

			// Reduce the reference count by one
			if (instance.referenceCount > 0)
				instance.referenceCount--;

			// If the reference count hits zero - disconnect the database
			if (instance.referenceCount <= 0) {

				AppLog.logInfo(TAG, "releaseDb() - all references released - close database");

				try {
					// Errors while closing are swallowed so the instance is still cleared.
					instance.close();
				} catch (Exception ex) {
				}
				instance = null;
			}
		}
	}

	/**
	 * Cleans up the singleton instance {@link #instance}
	 * 
	 * @throws Throwable
	 *             when we cannot finalize the instance
	 */
	@Override
	protected void finalize() throws Throwable {

		// This acts on the static instance only when it is the object being finalized.
		if (instance == this) {
			instance.close();
			instance = null;
		}

		super.finalize();
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// Each call here needs one matching releaseInstance, or the database stays open.
		referenceCount++;
		return super.getReadableDatabase();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		referenceCount++;
		return super.getWritableDatabase();
	}

	/**
	 * Create the actual Contacts Database
	 * 
	 * @param contactsDb
	 *            <code>SQLiteDatabase</code> A writeable sqlite database table
	 */
	@Override
	public void onCreate(SQLiteDatabase contactsDb) {

		AppLog.logInfo(TAG, "creating new database tables");
		contactsDb.execSQL(TABLE_FAVORITES_CREATE);
	}

	/**
	 * Upgrades the database to new schema
	 * 
	 * @param contactsDb
	 *            The {@link SQLiteDatabase} in use
	 * @param oldVersion
	 *            The old version of the database
	 * @param newVersion
	 *            The version corresponding to current application version
	 */
	@Override
	public void onUpgrade(SQLiteDatabase contactsDb, int oldVersion,
			int newVersion) {

		AppLog.logWarning(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

		// Every upgrade, from any old version, drops the table instead of migrating rows.
		contactsDb.execSQL("DROP TABLE IF EXISTS favorites");

		// Create a new instance of the favorites database
		onCreate(contactsDb);
	}
}
