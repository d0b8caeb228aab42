/*
 * Appends timestamped lines to simple_log.txt in the log directory. openSimpleLog stores the path,
 * resolves the file through openFile, calls onLogOpened, then writes a header with device, OS and
 * client version. After that, logMessage appends one line per call, but only while AppSettings
 * enables the simple log. Each line goes through appendToFile with the stored logFile, not through
 * a writer. Write errors are swallowed, so logging never throws to the caller. AppLog reads
 * getLogPath to include this file in the trace zip.
 */
package com.jalreto.mcclient.service;

import android.os.Build;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.VersionInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Calendar;

public final class SimpleLog extends StoragePaths {
    private static String logPath;
    private static File logFile;
    private static SimpleLog instance;

    /**
     * Returns the current path to the open log file.
     */
    public static String getLogPath() {
        // Null until the log is opened; buildTraceZip skips an empty path.
        return logPath;
    }


    public static synchronized void logMessage(String msg) {
        // Checked on each call, so turning the setting on or off takes effect from the next
        // message without reopening the file.
        if (AppSettings.isSimpleLogEnabled()) {
            // Only ensures the singleton exists; the write itself is static.
            getInstance();
            writeTimestamped(msg);
        }
    }

    public static void openSimpleLog() {
        getInstance();
        // Stored for getLogPath; AppLog zips the file at this path.
        logPath = getLogDir() + "simple_log.txt";

        logFile = openFile(getLogDir() + "simple_log.txt");
        onLogOpened();

        //Write introductory info

        writeTimestamped("Log file opened: " + Calendar.getInstance().getTime().toLocaleString());
        writeTimestamped("Device: " + Build.DEVICE + ", Model: " + Build.MODEL + ", SW Version: " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE);
        writeTimestamped("MCClient version: " + VersionInfo.getCopyright() + ", Build: 4261, Build Date: Thu, January 19, 2017 15:35 CET");
        writeTimestamped("*************************************************************************************************************************");
    }

    public static void closeSimpleLog() {
    }

    private static void setLogPath(String aLogPath) {
        logPath = aLogPath;
    }

    private static synchronized SimpleLog getInstance() {
        if (instance == null) {
            instance = new SimpleLog();
        }
        return instance;
    }

    private static void writeTimestamped(String msg) {

        try {
            final Calendar cal = Calendar.getInstance();
            // Fields are not zero-padded, so minute 7 prints as 7, not 07. Calendar.MONTH counts
            // from 0, hence the +1: index 2 prints as 3.
            final String timestamp =
                "[" + cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR) + " " +
                        cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + "]";
            // Each line ends with CRLF.
            appendToFile(timestamp + "  " + msg + "\r\n", logFile);

        } catch (Exception e) {
            // Ignore write errors
        }
    }

    private static void reopenSimpleLog() {

        logPath = getLogDir() + "simple_log.txt";

        logFile = openFile(getLogDir() + "simple_log.txt");
        onLogOpened();

        writeTimestamped("Log file opened: " + Calendar.getInstance().getTime().toLocaleString());
        writeTimestamped("Device: " + Build.DEVICE + ", Model: " + Build.MODEL + ", SW Version: " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE);
        writeTimestamped("MCClient version: " + VersionInfo.getCopyright() + ", Build: 4261, Build Date: Thu, January 19, 2017 15:35 CET");
        writeTimestamped("*************************************************************************************************************************");
    }

    private static String timestamp() {

        Calendar cal = Calendar.getInstance();
        return "[" + cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR) + " " +
                cal.get(Calendar.HOUR_OF_DAY) + ":" +
                cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + "]";
    }

    @Override
    protected final void setWriter(BufferedWriter writer) {

    }

    @Override
    protected final BufferedWriter getWriter() {
        return null;
    }

    @Override
    protected final File getFile() {
        // Returns the file set by openSimpleLog; null before it runs.
        return logFile;
    }
}
