/*
 * Runnable posted by scheduleLastCallLogDeletion that deletes the newest system call log row under
 * conditions. The row must not be a missed call. Its number must also equal one of the candidates
 * that matchesCleanUpNumber builds from the stored number, or its date must be within the last 25
 * seconds. The query and the delete run under CallLogWriter.LOCK, so the bulk and call-back
 * clean-ups cannot delete rows between reading the id and removing it. Exceptions are logged, and
 * the cursor is always closed.
 */
package com.jalreto.mcclient.calllog;

import android.database.Cursor;
import android.provider.CallLog;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;

/**
 * Task for deleting the last call log entry asynchronously.
 */
final class DeleteLastCallLogTask implements Runnable {
    final CallLogWriter writer;
    /**
     * The unfiltered number from scheduleLastCallLogDeletion, used to build the clean-up
     * candidates.
     */
    final String number;
    
    DeleteLastCallLogTask(final CallLogWriter writer, final String number) {
        this.writer = writer;
        this.number = number;
    }
    
    public final void run() {
        AppLog.logDebug("CallLogWriter", "deleteLastCallLog() - nr='" + this.number + "'");
        synchronized (CallLogWriter.LOCK) {
            Cursor cursor = null;
            try {
                // Try to find the last entry in the call log (first returned result).
                final String orderBy = CallLog.Calls.DATE + " DESC";
                cursor = this.writer.context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, orderBy);
                // Missed entries are never deleted here; among the others, an exact candidate
                // match or recency is enough.
                if (cursor.moveToFirst() &&
                        (CallLog.Calls.MISSED_TYPE != cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE))) &&
                        (CallLogWriter.matchesCleanUpNumber(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)), this.number)
                                || CallLogWriter.isRecentCall(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE))))) {
                    // Only the single row with this id is deleted, even if older rows would also
                    // match.
                    final long id = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
                    String whereClause = CallLog.Calls._ID + " = '" + id + "'";
                    final int deleted = this.writer.context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, whereClause, null);
                    AppLog.logDebug("CallLogWriter", "last call log entry deleted. deleted = " + deleted);
                } else {
                    AppLog.logWarning("CallLogWriter", "the last call log entry did not match the delete criteria or the call log is empty");
                }
            } catch (Exception e) {
                AppUtils.log("CallLogWriter", "failed to delete the last call log", e);
            } finally {
                // The cursor is null when the query itself threw.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

}
