/*
 * Runnable posted by scheduleCleanUp that bulk-deletes non-missed system call log entries through
 * CallLogWriter.deleteCallLogsByNumber. The three prefix settings may match anywhere in a number,
 * allowing trailing DTMF digits. The suffixes and the callback, call-through and access numbers
 * must end the number. Empty values are skipped by deleteCallLogsByNumber, and each call takes the
 * lock separately.
 */
package com.jalreto.mcclient.calllog;

import com.jalreto.mcclient.AppSettings;

final class CleanUpCallLogTask implements Runnable {
    final CallLogWriter writer;
    
    CleanUpCallLogTask(final CallLogWriter writer) {
        this.writer = writer;
    }
    
    public final void run() {
        this.writer.deleteCallLogsByNumber(AppSettings.getLocalCallAsAppointmentPrefix(), true);
        this.writer.deleteCallLogsByNumber(AppSettings.getCallPrefix(), true);
        this.writer.deleteCallLogsByNumber(AppSettings.getCallAsAppointmentPrefix(), true);
        
        final String suffixes = AppSettings.getCleanUpSuffixes();
        // Example: "12-345" yields two endings; empty pieces from doubled dashes are ignored
        // downstream.
        String[] endings = suffixes.split("-");
        
        for (String ending : endings) {
            this.writer.deleteCallLogsByNumber(ending, false);
        }
        
        this.writer.deleteCallLogsByNumber(AppSettings.getCallBackNumber(), false);
        this.writer.deleteCallLogsByNumber(AppSettings.getCallThroughNumber(), false);
        this.writer.deleteCallLogsByNumber(AppSettings.getAccessNumber(), false);
    }
}
