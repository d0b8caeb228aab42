/*
 * Runnable posted by scheduleCallBackLogCleanUp that removes at most one row, the newest, from the
 * system call log. It queries all calls sorted by date descending, reads the first row, and
 * deletes it by _ID when its number ends with a configured clean-up suffix or its date is within
 * the last 25 seconds. Unlike DeleteLastCallLogTask, it does not spare missed entries. The query
 * and the delete both run while holding CallLogWriter.LOCK. Exceptions are logged, and the cursor
 * is closed on every path.
 */
package com.jalreto.mcclient.calllog;

import android.database.Cursor;
import android.provider.CallLog;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;

/**
 * Task for deleting the last call log entry asynchronously.
 */
final class CleanUpCallBackLogTask implements Runnable {
    final CallLogWriter writer;
    
    CleanUpCallBackLogTask(final CallLogWriter writer) {
        this.writer = writer;
    }
    
    public final void run() {
        AppLog.logDebug("CallLogWriter", "cleanUpCallBackLog();");
        // Holding the lock across query and delete keeps the other deleters in this package from
        // removing rows between reading the id and deleting it.
        synchronized (CallLogWriter.LOCK) {
            Cursor cursor = null;
            try {
                // Take the last entry in the call log (first returned result).
                final String orderBy = CallLog.Calls.DATE + " DESC";
                cursor = this.writer.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, orderBy);
                // Because && binds tighter than ||, the 25-second recency test is evaluated on its
                // own, so a recent newest entry is deleted even when its number ends with no
                // suffix.
                if (cursor.moveToFirst() && CallLogWriter.matchesCleanUpSuffix(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER))) || 
                        CallLogWriter.isRecentCall(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)))) {
                    final long id = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
                    // Deletes by the row id read above, so only that one entry can be removed.
                    String whereClause = CallLog.Calls._ID + " = '" + id + "'";
                    final int deleted = this.writer.context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, whereClause, null);
                    AppLog.logDebug("CallLogWriter", "last call log entry deleted. deleted = " + deleted + "; number: " + cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                } else {
                    AppLog.logWarning("CallLogWriter", "the last call log entry did not match the delete criteria or the call log is empty");
                }
            } catch (Exception e) {
                AppUtils.log("CallLogWriter", "failed to delete the last call log", e);
            } finally {
                // The cursor may still be null if the query threw.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
