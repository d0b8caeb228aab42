/*
 * Stores chat messages per user in an SQLite table and answers three kinds of query: a
 * conversation list, one user's history, and an unread count. getInstance creates a single
 * instance lazily and opens a writable database through RecentMessagesDbHelper. Every public
 * instance method uses that shared database field, so getInstance must run first. Messages are
 * inserted unread, and markReadByUser sets the read flag for a whole user. The stored time values
 * drive both the ordering and the latest-per-user lookup.
 */
package com.jalreto.mcclient.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalreto.features.AppUtils;

public final class RecentMessagesDbAdapter {

	public static final String TABLE_NAME = "recent_messages";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_READ = "read";
	public static final String COLUMN_INCOMING = "incoming";
	private static final String TAG = "RecentMessagesDbAdapter";
	/**
	 * Keeps the Context passed on the first getInstance call; later calls ignore their argument.
	 */
	private static RecentMessagesDbAdapter instance;
	private Context context;
	private SQLiteDatabase database;
	private RecentMessagesDbHelper helper;

	private RecentMessagesDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the row, e.g. a null content against the
	 * not-null column. read starts at 0 and incoming is stored as 1 or 0.
	 */
	public final long insertMessage(String userId, String content, long time, boolean incoming) {
		ContentValues valueMap = new ContentValues();
		valueMap.put(COLUMN_USER_ID, userId);
		valueMap.put(COLUMN_CONTENT, content);
		valueMap.put(COLUMN_TIME, time);
		valueMap.put(COLUMN_READ, 0);
		valueMap.put(COLUMN_INCOMING, (incoming) ? 1 : 0);
		return database.insert(TABLE_NAME, null, valueMap);
	}

	/**
	 * Both public delete methods return true only when at least one row was removed, so an empty
	 * table gives false.
	 */
	public final boolean deleteAll() {
		return database.delete(TABLE_NAME, null, null) > 0;
	}

	/**
	 * String.valueOf turns a null userId into the text "null", so the match is then against that
	 * literal value.
	 */
	public final boolean deleteByUser(final String userId) {
		return database.delete(TABLE_NAME, COLUMN_USER_ID + "=?", new String[]{String.valueOf(userId)}) > 0;
	}

	private boolean deleteMessage(final long messageId) {
		return database.delete(TABLE_NAME, COLUMN_ID + "=" + messageId, null) > 0;
	}

	/**
	 * Sets the flag on every message of the user, incoming and outgoing alike; returns false when
	 * the user has no rows.
	 */
	public final boolean markReadByUser(final String userId, boolean read) {
		ContentValues valueMap = new ContentValues();
		valueMap.put(COLUMN_READ, (read) ? 1 : 0);
		return database.update(TABLE_NAME, valueMap, COLUMN_USER_ID + " = ?",
				new String[]{String.valueOf(userId)}) > 0;
	}

	private boolean markRead(final long messageId, boolean read) {
		ContentValues valueMap = new ContentValues();
		valueMap.put(COLUMN_READ, (read) ? 1 : 0);
		return database.update(TABLE_NAME, valueMap, COLUMN_ID + "=" + messageId, null) > 0;
	}

	/**
	 * For each row, the correlated subquery finds that user's maximum time and keeps the row only
	 * if its time equals it. Example: user A with times 5 and 9 and user B with time 7 give A's 9
	 * row, then B's 7 row. Two messages tied at a user's latest time both appear. The caller
	 * closes the cursor.
	 */
	public final Cursor getLatestMessages() {
		return database.rawQuery("SELECT " + COLUMN_ID + ", "
				+ COLUMN_USER_ID + ", "
				+ COLUMN_CONTENT + ", "
				+ COLUMN_TIME + ", "
				+ COLUMN_READ + ", "
				+ COLUMN_INCOMING
				+ " FROM " + TABLE_NAME
				+ " t1 WHERE t1." + COLUMN_TIME + " = "
				+ "(SELECT MAX (" + COLUMN_TIME + ") FROM "
				+ "(SELECT t2." + COLUMN_TIME + " FROM " + TABLE_NAME
				+ " t2" + " WHERE t2."
				+ COLUMN_USER_ID + " = t1." + COLUMN_USER_ID + "))"
				+ " ORDER BY " + COLUMN_TIME + " DESC", null);
	}

	/**
	 * Oldest first, giving a conversation in the order it happened; the returned cursor is left
	 * open for the caller to close.
	 */
	public final Cursor getMessagesForUser(final String userId) {
		return database.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_USER_ID, COLUMN_CONTENT, COLUMN_TIME,
				COLUMN_READ, COLUMN_INCOMING}, COLUMN_USER_ID + " = ?", new String[]{String.valueOf(userId)},
				null, null, COLUMN_TIME + " ASC");
	}

	/**
	 * Counts unread rows across all users; any query failure is logged and reported as 0, and the
	 * finally block closes the cursor on both paths.
	 */
	public final int countUnread() {
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_NAME, new String[]{COLUMN_READ}, COLUMN_READ + " = 0", null, null, null,
					null);
			final int count = cursor.getCount();
			return count;
		} catch (Exception e) {
			AppUtils.log(TAG, e);
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private int countUnreadUsers() {
		Cursor cursor = null;
		try {
			cursor = database.query(TABLE_NAME, new String[]{COLUMN_USER_ID, COLUMN_READ}, COLUMN_READ + " = 0",
					null, COLUMN_USER_ID, null, null);
			final int count = cursor.getCount();
			return count;
		} catch (Exception e) {
			AppUtils.log(TAG, e);
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Synchronized so that two threads can't both see null and build two instances; the helper and
	 * the writable database are opened once, here.
	 */
	public static synchronized RecentMessagesDbAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new RecentMessagesDbAdapter(context);
			instance.helper = new RecentMessagesDbHelper(instance.context);
			instance.database = instance.helper.getWritableDatabase();
		}
		return instance;
	}

	private RecentMessagesDbAdapter reopen() {
		helper = new RecentMessagesDbHelper(this.context);
		database = helper.getWritableDatabase();
		return this;
	}

	private void closeHelper() {
		if (helper != null)
			helper.close();
	}

	@Override
	protected final void finalize() throws Throwable {
		RecentMessagesDbAdapter inst = instance;
		if (inst instanceof RecentMessagesDbAdapter) {
			if (inst.helper != null)
				inst.helper.close();
		}
		super.finalize();
	}
}
