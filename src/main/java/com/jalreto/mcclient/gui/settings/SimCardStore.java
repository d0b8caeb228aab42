/*
 * Stores a mapping from SIM identifiers to phone numbers in a private SQLite table with SimID and
 * PhoneNumber text columns. The constructor creates the table if it is missing. Each method opens
 * the database and closes it before returning, so no connection is kept between calls.
 * findPhoneNumber scans all rows for a case-insensitive SimID match. saveSimNumber removes
 * matching rows before inserting, which leaves one row per SIM after a successful save. Database
 * errors are logged, not passed to the caller.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;

/**
 * 
 * Manages storing of SIM identity - phone number relation
 *
 */
public final class SimCardStore {
    // Database and table name
    private final String databaseName = "myUserDataBase";
    private final String tableName = "SimCardInfo";
    private final String logTag = "DataBaseWork";

    // Context
    Context context;

    // Constructor
    public SimCardStore(Context context) {
        this.context = context;

        // Open or create database
        SQLiteDatabase db = null;
        try {
            // MODE_PRIVATE keeps the database file readable by this app only; the handle is closed
            // in finally even if creating the table fails.
            db = this.context.openOrCreateDatabase(databaseName,
                    Context.MODE_PRIVATE, null);
            // Create table
            db.execSQL("CREATE TABLE IF NOT EXISTS " + this.tableName + " ("
                    + "SimID" + " VARCHAR," + " PhoneNumber" + " VARCHAR" + ");");

        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            if (db != null)
                db.close();
        }
    }

    // Search for an entry within database
    public String findPhoneNumber(String simID) {

        // Stays null when the table is empty, no SimID matches, or an error occurs.
        String result = null;
        // Create and/or open a database that will be used for reading and
        // writing.
        SQLiteDatabase db = null;
        Cursor c = null;

        AppLog.logDebug(logTag, "search number for id " + simID);

        try {

            db = context.openOrCreateDatabase(databaseName,
                    Context.MODE_PRIVATE, null);

            try {
                // Get cursor
                c = db.rawQuery("SELECT * FROM " + tableName, null);

                // Columns
                int ColumnID = c.getColumnIndex("SimID");
                int ColumnNUM = c.getColumnIndex("PhoneNumber");
                // This moveToFirst call only feeds the log; the call in the if below positions the
                // cursor again.
                AppLog.logDebug(logTag, "c==null? " + c.moveToFirst()
                        + " ColumnID: " + ColumnID + " ColumnNUM: " + ColumnNUM);

                // The loop does not stop at a match, so with duplicate SimIDs the last matching
                // row read wins: rows (A1, 111) and (a1, 222) searched with "a1" return 222.
                if (c.moveToFirst()) {
                    do {
                        String retrieveddeviceID = c.getString(ColumnID);
                        AppLog.logDebug(logTag, "simID in database: "
                                + retrieveddeviceID);

                        String retrievednumber = c.getString(ColumnNUM);
                        AppLog.logDebug(logTag, "corresponding sim number: "
                                + retrievednumber);

                        // With at least one row in the table, a null simID throws here; the inner
                        // catch logs it and the result stays null.
                        if (simID.equalsIgnoreCase(retrieveddeviceID)) {
                            result = retrievednumber;

                        }

                    } while (c.moveToNext());
                }

            } catch (Exception e) {
                AppUtils.log("DataBaseWork", e);
            } finally {
                // Cursor and database are closed in separate finally blocks, cursor first, so each
                // is released even when the other step fails.
                if (c != null)
                    c.close();
            }

        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            if (db != null)
                db.close();
        }

        AppLog.logDebug(logTag, "searching result: " + result);
        return result;
    }

    // Save entry in database
    public void saveSimNumber(String simID, String Number) {
        // Create and/or open a database that will be used for reading and
        // writing.

        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = this.context.openOrCreateDatabase(databaseName,
                    Context.MODE_PRIVATE, null);

            // Rows whose SimID equals the new one ignoring case are removed first, so saving "A1"
            // also removes an older "a1" row.
            try {
                // Get cursor
                c = db.rawQuery("SELECT * FROM " + tableName, null);

                // Columns
                int ColumnID = c.getColumnIndex("SimID");
                int ColumnNUM = c.getColumnIndex("PhoneNumber");
                AppLog.logDebug(logTag, "c==null? " + c.moveToFirst()
                        + " ColumnID: " + ColumnID + " ColumnNUM: " + ColumnNUM);

                if (c.moveToFirst()) {
                    do {
                        String retrieveddeviceID = c.getString(ColumnID);
                        AppLog.logDebug(logTag, "simID in database: "
                                + retrieveddeviceID);

                        String retrievednumber = c.getString(ColumnNUM);
                        AppLog.logDebug(logTag, "corresponding sim number: "
                                + retrievednumber);

                        if (simID.equalsIgnoreCase(retrieveddeviceID)) {
                            AppLog.logDebug(logTag,
                                    "delete simID in database: "
                                            + retrieveddeviceID);
                            // The stored spelling goes into the WHERE clause because SQLite's =
                            // compares text case-sensitively by default, so it hits exactly the
                            // row that equalsIgnoreCase found.
                            db.execSQL("DELETE FROM " + tableName
                                    + " WHERE SimID = ?", new Object[] { retrieveddeviceID });

                        }

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                AppUtils.log("DataBaseWork", e);
            } finally {
                if (c != null)
                    c.close();
            }

            // The insert runs after the inner block whether or not the scan succeeded, because
            // scan errors are caught there.
            db.execSQL("INSERT INTO " + tableName
                    + " (SimID, PhoneNumber) VALUES (?, ?);",
                    new Object[] { simID, Number });

        } catch (Exception e) {
            AppLog.logException(e);
        } finally {
            if (db != null)
                db.close();
        }
    }
}
