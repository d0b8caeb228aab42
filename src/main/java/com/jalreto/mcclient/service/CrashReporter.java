/*
 * report turns a throwable into its printed stack trace, puts the current time in front of it and
 * appends it to CrashLog.txt in the log directory.
 */
package com.jalreto.mcclient.service;

import com.jalreto.features.AppUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps a record of uncaught exceptions: each report is appended to the crash log in the log
 * directory, next to the client log.
 */
public final class CrashReporter {

    /**
     * Compile-time switch for the ring cache of recent log entries in AppLog, which is added to
     * the trace zip after a crash.
     */
    public static final boolean FLAG_TOP = true;

    /** Name of the crash log in the log directory. */
    private static final String CRASH_LOG_NAME = "CrashLog.txt";

    /**
     * Appends the time and the stack trace of the given throwable to the crash log. Write errors
     * are dropped, so reporting never throws.
     *
     * @param throwable the exception to record
     */
    public static synchronized void report(final Throwable throwable) {
        // The method is synchronized on the class, so two threads never write reports at the same
        // time.
        try {
            final StringWriter trace = new StringWriter();
            // printStackTrace also prints the chain of causes.
            throwable.printStackTrace(new PrintWriter(trace));
            StoragePaths.appendToFile(AppUtils.getCurrentDateTime() + "  " + trace + '\n',
                    StoragePaths.openFile(StoragePaths.getLogDir() + CRASH_LOG_NAME));
        } catch (final Exception e) {
        }
    }
}
