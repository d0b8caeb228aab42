/*
 * Creates and versions the SQLite file that RecentMessagesDbAdapter reads and writes, and builds
 * the recent_messages table from the adapter's column constants so the names are defined in one
 * place. When the version changes, onUpgrade drops the table and creates it again.
 */
package com.jalreto.mcclient.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalreto.mcclient.service.AppLog;

public final class RecentMessagesDbHelper extends SQLiteOpenHelper {

	public RecentMessagesDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLog.logWarning(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// Dropping and then recreating means any raise of DATABASE_VERSION discards every stored
		// message.
		db.execSQL("DROP TABLE IF EXISTS recent_messages");
		onCreate(db);
	}

	private static final String TAG = "RecentMessagesDbHelper";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "presencedata";
	/**
	 * _id autoincrement gives each insert a new id; user_id and content reject null, while time,
	 * read and incoming accept it.
	 */
	private static final String CREATE_TABLE_SQL =
			"create table " + RecentMessagesDbAdapter.TABLE_NAME
					+ " (" + RecentMessagesDbAdapter.COLUMN_ID + " integer primary key autoincrement, "
					+ RecentMessagesDbAdapter.COLUMN_USER_ID + " text not null, "
					+ RecentMessagesDbAdapter.COLUMN_CONTENT + " text not null, "
					+ RecentMessagesDbAdapter.COLUMN_TIME + " integer, "
					+ RecentMessagesDbAdapter.COLUMN_READ + " integer, "
					+ RecentMessagesDbAdapter.COLUMN_INCOMING + " integer);";

}
