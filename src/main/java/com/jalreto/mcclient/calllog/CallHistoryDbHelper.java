/*
 * Opens the call-log database file through SQLiteOpenHelper and creates its single table. The
 * framework calls onCreate when the file has no schema yet and onUpgrade when the stored version
 * is lower than DATABASE_VERSION. CallHistory gets its connection by calling getWritableDatabase
 * on this helper.
 */
package com.jalreto.mcclient.calllog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalreto.mcclient.service.AppLog;

public final class CallHistoryDbHelper extends SQLiteOpenHelper {
        
    private static final String TAG = "CallHistoryDbHelper";
    
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade the next time an older file is
     * opened.
     */
    private static final int DATABASE_VERSION = 1;    
    private static final String DATABASE_NAME = "client_call_log";
    
    /**
     * The number column is not null, so an insert without a number fails; _id is assigned by
     * autoincrement, and the contact id column accepts null.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE " + CallHistory.TABLE_NAME + " (" +
                                        CallHistory.COLUMN_ID + " integer primary key autoincrement, " + 
                                        CallHistory.COLUMN_NUMBER + " text not null, " +
                                        CallHistory.COLUMN_NAME + " text, " +
                                        CallHistory.COLUMN_DATE + " integer, " +
                                        CallHistory.COLUMN_DURATION + " integer, " +
                                        CallHistory.COLUMN_TYPE + " integer, " +
                                        CallHistory.COLUMN_NUMBER_TYPE + " integer, " + 
                                        CallHistory.COLUMN_NEW + " integer, " +
                                        CallHistory.COLUMN_CONTACT_ID + " integer" +
                                        ");";


    public CallHistoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL( CREATE_TABLE_SQL);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.logWarning( TAG, "Upgrading database from version " + oldVersion + " to " + newVersion 
                + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS recent_messages");
        onCreate(db);
    }
    
   
}
