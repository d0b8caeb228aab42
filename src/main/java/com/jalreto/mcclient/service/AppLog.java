package com.jalreto.mcclient.service;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.gui.MCClient;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The NewApi lint check is suppressed for the whole class, so API-level checks on calls here are
 * not reported.
 */
@SuppressLint("NewApi")
public final class AppLog extends StoragePaths {

    private static final String TAG = "WriteLogFile";
    private static String logPath;
    private static File logFile;
    private static BufferedWriter logWriter;
    private static AppLog instance;
    private static String logName = null;
    private static boolean cacheFrozen;
    private static LogDestination outputMode;

    /**
     * Ring buffer of the last 300 entries, created only when CrashReporter.FLAG_TOP is set; it is
     * null otherwise, so every access must check that flag first.
     */
    private static final Deque<LogEntry> logCache = CrashReporter.FLAG_TOP ? new ArrayDeque<LogEntry>(300) : null;

    private static boolean logOpened = false;

    static {
        outputMode = LogDestination.FILE;
    }

    /**
     * Once the cache holds 300 entries, the oldest entry is polled and reused for the new message,
     * so the deque never grows beyond 300. While cacheFrozen is set, new messages are dropped.
     */
    private static synchronized void addToCache(final LogLevel level, final String tag, final String message) {
        if (CrashReporter.FLAG_TOP && !cacheFrozen) {
            LogEntry entry;
            if (logCache.size() < 300) {
                entry = new LogEntry();
            } else {
                entry = logCache.poll();
            }
            entry.timestamp = System.currentTimeMillis();
            entry.level = level;
            entry.tag = tag;
            entry.message = message;
            logCache.add(entry);
        }
    }

    /**
     * Logs the stack trace of an exception to the terminal or the log file, depending on the output mode.
     *
     * @param pExc
     *            the exception to log.
     */
    public static synchronized void logException(final Exception pExc) {

        // Obtaining the instance first makes sure a writer owner exists before any output.
        final AppLog amcsLog = getInstance();
        switch (getOutputMode()) {

            case TERMINAL:
                // In TERMINAL mode the trace goes to logcat only. With OFF there is no matching
                // case, so nothing is logged.
                logError(TAG, stackTraceOf(pExc));
                break;
            case FILE:
                try {

                    logError(TAG, stackTraceOf(pExc));
                    // The stack trace is built twice: once for logcat through logError, which also
                    // caches it, and once for the file line with its timestamp header. Write
                    // failures are swallowed so that logging never throws.
                    amcsLog.write(getHeaderText() + "   " + stackTraceOf(pExc));
                } catch (final Exception e) {
                }
                break;
        }
    }

    /**
     * Logs the stack trace of an exception through this instance's writer.
     */
    private void writeException(final Exception pExc) {
        switch (getOutputMode()) {

            case TERMINAL:
                logError(TAG, stackTraceOf(pExc));
                break;
            case FILE:
                try {

                    logError(TAG, stackTraceOf(pExc));
                    write(getHeaderText() + "   " + stackTraceOf(pExc));
                } catch (final Exception e) {
                }
                break;
        }
    }

    /**
     * Renders the full printStackTrace output, including causes, into a single string.
     */
    private static String stackTraceOf(final Exception pExc) {
        final StringWriter writer = new StringWriter();
        pExc.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Logs a debug message to the terminal or the log file, depending on the output mode.
     *
     * @param tag
     *            Used to identify the source of the log message.
     * @param msg
     *            Description of what to log.
     */
    public static synchronized void logDebug(final String tag, final String msg) {
        final AppLog amcsLog = getInstance();
        // The cache is filled in every output mode, including OFF, so the trace zip still gets
        // recent history.
        if (CrashReporter.FLAG_TOP) {
            addToCache(LogLevel.DEBUG, tag, msg);
        }

        switch (getOutputMode()) {

            case TERMINAL:
                Log.d(tag, msg);
                break;
            case FILE:
                try {

                    Log.d(tag, msg);
                    // File line format: "<timestamp>  D/<tag>:  <msg>" followed by a newline.
                    // Logcat gets the message as well.
                    amcsLog.write(getHeaderText() + "  D/" + tag + ":  " + msg + '\n');
                } catch (final Exception e) {
                }
                break;

        }

    }

    /**
     * Logs an error message to the terminal or the log file, depending on the output mode.
     *
     * @param pClassName
     *            Used to identify the source of the log message.
     * @param pMsg
     *            Description of what to log.
     */
    public static synchronized void logError(final String pClassName, final String pMsg) {
        final AppLog amcsLog = getInstance();
        if (CrashReporter.FLAG_TOP) {
            addToCache(LogLevel.ERROR, pClassName, pMsg);
        }
        switch (getOutputMode()) {

            case TERMINAL:
                Log.e(pClassName, pMsg);
                break;
            case FILE:
                try {

                    Log.e(pClassName, pMsg);
                    amcsLog.write(getHeaderText() + "  E/" + pClassName + ":  " + pMsg + '\n');
                } catch (final Exception e) {
                }
                break;

        }

    }

    /**
     * Opens the files lazily on first use. This also runs the deletions and reopen done in
     * openLogFiles.
     */
    public static File getLogFile() {
        if (logFile == null) {
            openLogFiles();
        }
        return logFile;
    }

    private static LogDestination getOutputMode() {
        return outputMode;
    }

    private static String getHeaderText() {
        return AppUtils.getLogTimestamp();
    }

    /**
     * Returns the current path to the open log file.
     */
    public static String getLogPath() {
        return logPath;
    }

    /**
     * Lazily created singleton. It is synchronized so that concurrent first calls share one
     * instance.
     */
    private static synchronized AppLog getInstance() {
        if (instance == null) {
            instance = new AppLog();
        }
        return instance;
    }

    /**
     * Initializes the log writer; the client name is part of the log file name.
     */
    public static void openLogFiles() {
        final AppLog amcsLog = getInstance();
        // Fixed-name log files in the log directory are deleted on every open. The current log is
        // opened only after that, under the name from buildLogPath.
        deleteFile(getLogDir() + "AMCSLog.txt");
        deleteFile(getLogDir() + "AMCSCrashLog.txt");
        deleteFile(getLogDir() + "SmartMobilLog.txt");
        deleteFile(getLogDir() + "SmartMobilCrashLog.txt");

        logFile = openFile(buildLogPath());

        logPath = buildLogPath();
        // The result is logged through logDebug and logError, which need the writer already set.
        // On failure logOpened stays false, so a later setOutputMode(2) tries again.
        if (amcsLog.openWriter(logFile)) {

            logOpened = true;
            logDebug(TAG, "Success*****************************************");

        } else {

            logError(TAG, "Failure opening Log File*****************************************");

        }
        onLogOpened();

    }

    /**
     * Same as {@link #openLogFiles()}, but opens the writer of this instance.
     */
    private void reopenLogFiles() {
        deleteFile(getLogDir() + "AMCSLog.txt");
        deleteFile(getLogDir() + "AMCSCrashLog.txt");
        deleteFile(getLogDir() + "SmartMobilLog.txt");
        deleteFile(getLogDir() + "SmartMobilCrashLog.txt");

        logFile = openFile(buildLogPath());

        logPath = buildLogPath();
        if (openWriter(logFile)) {

            logOpened = true;
            logDebug(TAG, "Success*****************************************");

        } else {

            logError(TAG, "Failure opening Log File*****************************************");

        }
        onLogOpened();
    }

    /**
     * Sets the output mode of the logging system: 0 = off, 1 = terminal, 2 = file. By default, FILE is set.
     */
    public static void setOutputMode(final int pMode) {
        // Values other than 0, 1 and 2 are ignored and leave the mode unchanged. Switching away
        // from FILE closes the writer. Switching to FILE opens it only if it is not already open.
        switch (pMode) {
            case 0:
                outputMode = LogDestination.OFF;
                if (logOpened) {
                    closeLog();
                }
                break;
            case 1:
                outputMode = LogDestination.TERMINAL;
                if (logOpened) {
                    closeLog();
                }
                break;
            case 2:
                outputMode = LogDestination.FILE;
                if (!logOpened) {
                    openLogFiles();
                }
                break;
        }
    }

    /**
     * Closes the log file.
     */
    public static void closeLog() {
        // Clears logOpened after closing, so a later switch to FILE mode reopens the file.
        getInstance().closeWriter();
        logOpened = false;
    }

    private static void setLogPath(final String aLogPath) {
        logPath = aLogPath;
    }

    /**
     * Builds the trace zip archive in the background and lets the user send it with a mail app. If no mail app is
     * installed, the user is told so.
     *
     * @param pActivity
     */
    public static void sendLogByMail(final Context pActivity) {

        // A null context does nothing. Only failures to start the thread are caught here; the
        // zipping itself runs on the new thread.
        if (pActivity != null) {
            try {
                final Thread logMail = new Thread(new TraceMailTask(pActivity), TAG + "-mailLogZip");
                logMail.start();
            } catch (final ActivityNotFoundException anfEx) {
                Toast.makeText(pActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            } catch (final Exception e) {
                Log.e(TAG, "Failed to send the crash log:", e);
            }
        }
    }

    /**
     * Builds the trace zip archive with the simple log, the client log, its backup and the client information.
     *
     * @return - zipped logs file, or null if nothing was zipped.
     */
    static File buildTraceZip() {
        // getLogDir() may already end in a separator, giving a doubled slash, which File
        // tolerates.
        final String zipname = getLogDir() + "/traces.zip";

        File zipfile = new File(zipname);

        try {

            // A stale archive from an earlier run is removed so that old entries are never mailed.
            if (zipfile.exists())
                zipfile.delete();

            Log.d(TAG, "getLogZip()");

            FileOutputStream fos = new FileOutputStream(zipfile);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
            boolean logsZipped = false;
            try {
                // Missing or empty paths are skipped, for example when SimpleLog was never opened
                // and its path is null. Every existing file becomes one entry named after the
                // file.
                for (String pathname : new String[]{SimpleLog.getLogPath(), buildLogPath(), buildLogPath() + ".bak"}) {
                    Log.d(TAG, "Zipping " + pathname);
                    if (AppUtils.isNotEmpty(pathname)) {
                        File logfile = new File(pathname);
                        if (logfile.exists()) {
                            byte[] buf = new byte[1024];
                            ZipEntry ze = new ZipEntry(logfile.getName());
                            zos.putNextEntry(ze);
                            // now add the log file
                            FileInputStream in = new FileInputStream(logfile);
                            int logLen;
                            while ((logLen = in.read(buf)) > 0) {
                                zos.write(buf, 0, logLen);
                            }
                            in.close();
                            zos.closeEntry();
                            logsZipped = true;
                        }
                    }
                }

                // Client info is added only alongside at least one log file.
                if (logsZipped) { // we have something to send, prepare the client info
                    Log.d(TAG, "Zipping client-info");
                    final String clientInfo = buildClientInfo();
                    if (AppUtils.isNotEmpty(clientInfo)) {

                        ZipEntry ze = new ZipEntry("client-info.txt");
                        zos.putNextEntry(ze);
                        byte[] buf = new byte[1024];
                        int logLen;
                        InputStream in = new ByteArrayInputStream(clientInfo.getBytes());
                        while ((logLen = in.read(buf)) > 0) {
                            zos.write(buf, 0, logLen);
                        }
                        zos.closeEntry();
                    }
                }
            } finally {
                // With no entries the stream is left unclosed and the file is deleted. The method
                // then returns null through the exists check below.
                if (logsZipped) {
                    zos.close();
                } else {
                    zipfile.delete(); // there were no log files, so we don't need this archive
                }
                Log.d(TAG, "getLogZip() - finished");
            }

        }
        catch (Exception e) {
            Log.e(TAG, "Exception when trying to send trace files: ", e);
        }

        // Returns null when nothing was written or an exception occurred. A zero-length archive
        // counts as no result.
        return zipfile.exists() && zipfile.length() > 0 ? zipfile : null;
    }

    /**
     * Any failure part-way through keeps whatever text was appended so far.
     */
    private static String buildClientInfo() {
        final StringBuilder res = new StringBuilder(4000);
        try {
            res.append(AppUtils.getCurrentDateTime()).append("   traces zip created\n");
            res.append(AppUtils.log()).append('\n');
            res.append(DebugInfo.getThreadsInfo());
            res.append(DebugInfo.getServiceInfo())
                    .append('\n');
            appendCache(res);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return res.toString();
    }

    // Appends the content of the log cache.
    private static void appendCache(final StringBuilder sb) {

        final boolean logCacheOn = CrashReporter.FLAG_TOP;
        try {
            if (logCacheOn) {
                sb.append("\nContent of the log cache:\n");
                // Obtaining the iterator also unfreezes the cache, so logging resumes while this
                // loop runs.
                for (final Iterator<LogEntry> i = getCacheIterator(); i.hasNext();) {
                    final LogEntry entry = i.next();

                    // Reduce the configuration message into a single, simple
                    // message.
                    if (entry.message != null && entry.message.contains("\"messageId\":") && entry.message.contains("1000,")
                            && entry.message.contains("\"1003\":"))
                        sb.append(AppUtils.log(entry.timestamp)).append(' ').append(entry.level.getLabel()).append('/')
                                .append(entry.tag).append(": -user account config (hidden)-\n");
                    else
                        sb.append(AppUtils.log(entry.timestamp)).append(' ').append(entry.level.getLabel()).append('/')
                                .append(entry.tag).append(": ").append(entry.message).append('\n');
                }
            }
        }
        // the log cache is just a monitoring utility, so nothing may break the flow here
        catch (Exception e) {
        }
    }

    /**
     * Returns null when the cache is disabled, so callers must check for null. As a side effect it
     * clears cacheFrozen.
     */
    public static Iterator<LogEntry> getCacheIterator() {
        final boolean logCacheOn = CrashReporter.FLAG_TOP;
        Iterator<LogEntry> logIter = null;
        if (logCacheOn) {
            cacheFrozen = false;
            logIter = logCache.iterator();
        }
        return logIter;
    }

    /**
     * Stops new entries from entering the cache until getCacheIterator is called again.
     */
    public static void suspendCache() {
        final boolean logCacheOn = CrashReporter.FLAG_TOP;
        if (logCacheOn) {
            cacheFrozen = true;
        }
    }

    /**
     * Logs a verbose message to the terminal or the log file, depending on the output mode.
     *
     * @param pClassName
     *            Used to identify the source of the log message.
     * @param pMsg
     *            Description of what to log.
     */
    public static synchronized void logVerbose(final String pClassName, final String pMsg) {
        final AppLog amcsLog = getInstance();
        if (CrashReporter.FLAG_TOP) {
            // Verbose messages are cached with DEBUG level.
            addToCache(LogLevel.DEBUG, pClassName, pMsg);

        }

        switch (getOutputMode()) {

            case TERMINAL:
                Log.v(pClassName, pMsg);
                break;
            case FILE:
                try {

                    Log.v(pClassName, pMsg);
                    amcsLog.write(getHeaderText() + "  V/" + pClassName + ":  " + pMsg + '\n');
                } catch (final Exception e) {
                }
                break;

        }

    }

    /**
     * Logs a debug message to the terminal or the log file, depending on the output mode.
     *
     * @param tag
     *            Used to identify the source of the log message.
     * @param msg
     *            Description of what to log.
     */
    private void logDebugCached(final String tag, final String msg) {
        if (CrashReporter.FLAG_TOP) {
            addToCache(LogLevel.DEBUG, tag, msg);
        }

        switch (getOutputMode()) {

            case TERMINAL:
                Log.d(tag, msg);
                break;
            case FILE:
                try {

                    Log.d(tag, msg);
                    write(getHeaderText() + "  D/" + tag + ":  " + msg + '\n');
                } catch (final Exception e) {
                }
                break;

        }

    }

    /**
     * Logs a debug message to the terminal and the log file, whatever the output mode.
     *
     * @param tag
     *            Used to identify the source of the log message.
     * @param msg
     *            Description of what to log.
     */
    private static synchronized void logDebugFile(final String tag, final String msg) {
        final AppLog amcsLog = getInstance();
        // Every mode reaches the same branch, so this writes even when the output mode is OFF.
        switch (getOutputMode()) {

            case OFF:
            case TERMINAL:
            case FILE:
                try {

                    Log.d(tag, msg);
                    amcsLog.write(getHeaderText() + "  D/" + tag + ":  " + msg + '\n');
                } catch (final Exception e) {
                }
                break;

        }

    }

    /**
     * Logs a debug message to the terminal and the log file, whatever the output mode.
     *
     * @param tag
     *            Used to identify the source of the log message.
     * @param msg
     *            Description of what to log.
     */
    private void logDebugUncached(final String tag, final String msg) {

        switch (getOutputMode()) {

            case OFF:
            case TERMINAL:
            case FILE:
                try {

                    Log.d(tag, msg);
                    write(getHeaderText() + "  D/" + tag + ":  " + msg + '\n');
                } catch (final Exception e) {
                }
                break;

        }

    }

    /**
     * Logs an error message to the terminal or the log file, depending on the output mode.
     *
     * @param pClassName
     *            Used to identify the source of the log message.
     * @param pMsg
     *            Description of what to log.
     */
    private void logErrorCached(final String pClassName, final String pMsg) {
        if (CrashReporter.FLAG_TOP) {
            addToCache(LogLevel.ERROR, pClassName, pMsg);
        }

        switch (getOutputMode()) {

            case TERMINAL:
                Log.e(pClassName, pMsg);
                break;
            case FILE:
                try {

                    Log.e(pClassName, pMsg);
                    write(getHeaderText() + "  E/" + pClassName + ":  " + pMsg + '\n');
                } catch (final Exception e) {
                }
                break;

        }

    }

    /**
     * Closes any previous writer before replacing it, so only one file handle is held at a time.
     * Close errors are ignored.
     */
    @Override
    protected final void setWriter(final BufferedWriter writer) {
        if (logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException e) {
            }
        }
        logWriter = writer;
    }

    @Override
    protected final BufferedWriter getWriter() {
        return logWriter;
    }

    @Override
    protected final File getFile() {
        return logFile;
    }

    private void logWarningCached(final String pClassName, final String pMsg) {
        if (CrashReporter.FLAG_TOP) {
            addToCache(LogLevel.WARNING, pClassName, pMsg);
        }

        switch (getOutputMode()) {

            case TERMINAL:
                Log.w(pClassName, pMsg);
                break;
            case FILE:
                try {

                    Log.w(pClassName, pMsg);
                    write(getHeaderText() + "  W/" + pClassName + ":  " + pMsg + '\n');
                } catch (final Exception e) {
                }
                break;

        }

    }

    /**
     * Logs a warning message to the terminal or the log file, depending on the output mode.
     *
     * @param pClassName
     *            : Used to identify the source of the log message.
     *            <p>
     *
     * @param pMsg
     *            :Description of what to log.
     **/
    public static synchronized void logWarning(final String pClassName, final String pMsg) {
        final AppLog amcsLog = getInstance();
        if (CrashReporter.FLAG_TOP) {
            addToCache(LogLevel.WARNING, pClassName, pMsg);
        }

        switch (getOutputMode()) {

            case TERMINAL:
                Log.w(pClassName, pMsg);
                break;
            case FILE:
                try {

                    Log.w(pClassName, pMsg);
                    amcsLog.write(getHeaderText() + "  W/" + pClassName + ":  " + pMsg + '\n');
                } catch (final Exception e) {
                }
                break;

        }

    }

    /**
     * Logs an info message to the terminal or the log file, depending on the output mode.
     *
     * @param pClassName
     *            Used to identify the source of the log message.
     * @param pMsg
     *            Description of what to log.
     */

    public static synchronized void logInfo(final String pClassName, final String pMsg) {
        final AppLog amcsLog = getInstance();
        if (CrashReporter.FLAG_TOP) {
            addToCache(LogLevel.INFO, pClassName, pMsg);
        }

        switch (getOutputMode()) {

            case TERMINAL:
                Log.i(pClassName, pMsg);
                break;
            case FILE:
                try {

                    Log.i(pClassName, pMsg);
                    amcsLog.write(getHeaderText() + "  I/" + pClassName + ":  " + pMsg + '\n');
                } catch (final Exception e) {
                }
                break;

        }

    }

    /**
     * Logs an info message to the terminal or the log file, depending on the output mode.
     *
     * @param pClassName
     *            Used to identify the source of the log message.
     * @param pMsg
     *            Description of what to log.
     */
    private void logInfoCached(final String pClassName, final String pMsg) {
        if (CrashReporter.FLAG_TOP) {
            addToCache(LogLevel.INFO, pClassName, pMsg);
        }

        switch (getOutputMode()) {

            case TERMINAL:
                Log.i(pClassName, pMsg);
                break;
            case FILE:
                try {

                    Log.i(pClassName, pMsg);
                    write(getHeaderText() + "  I/" + pClassName + ":  " + pMsg + '\n');
                } catch (final Exception e) {
                }
                break;

        }

    }

    /**
     * Logs a verbose message to the terminal or the log file, depending on the output mode.
     *
     * @param pClassName
     *            Used to identify the source of the log message.
     * @param pMsg
     *            Description of what to log.
     */
    private void logVerboseCached(final String pClassName, final String pMsg) {
        // Verbose messages are cached with DEBUG level, the same as logVerbose.
        if (CrashReporter.FLAG_TOP) {
            addToCache(LogLevel.DEBUG, pClassName, pMsg);
        }

        switch (getOutputMode()) {

            case TERMINAL:
                Log.v(pClassName, pMsg);
                break;
            case FILE:
                try {

                    Log.v(pClassName, pMsg);
                    write(getHeaderText() + "  V/" + pClassName + ":  " + pMsg + '\n');
                } catch (final Exception e) {
                }
                break;

        }

    }

    /**
     * The partner name is used without spaces, so a partner name "A B" gives "ABLog.txt". A null
     * partner name gives "unknownLog.txt".
     */
    public static String buildLogPath() {
        String logpath;
        if (MCClient.partnerName != null)
            logpath = MCClient.partnerName.replace(" ", "") + "Log.txt";
        else
            logpath = "unknownLog.txt";

        return getLogDir() + logpath;
    }
}
