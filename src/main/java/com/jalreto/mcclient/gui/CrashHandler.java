package com.jalreto.mcclient.gui;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.CrashReporter;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This is the class to handle uncaught exceptions. It derives from the interface
 * <code>Thread.UncaughtExceptionHandler</code>.
 * <br>
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	/** Tag for logging purpose. */
	private final String TAG = "ExceptionHandler";
	
	/** Holds the default handler which was set before. */
	private final Thread.UncaughtExceptionHandler defaultHandler;
	
	/**
	 * Constructor. Get the default handler and stores a reference.
	 */
	public CrashHandler() {
		// Captured at construction, so this must be created before it is installed as the default
		// handler. Otherwise it would capture itself and call itself again at the end.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	private static String stackTraceToString(Throwable throwable) {
			StringWriter buffer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(buffer);
			throwable.printStackTrace(printWriter);
			return buffer.toString();
	}
	/**
	 * Implements the interface <code>Thread.UncaughtExceptionHandler</code> which
	 * gets called if some Exception gets thrown. This method handles the exception
	 * and calls the backup handler.
	 * 
	 * @param thread The thread which produced the Exception.
	 * @param exception The Exception which was not caught properly.
	 * @see Thread.UncaughtExceptionHandler
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		AppLog.logDebug(TAG, "UncaughtException happened!!!!");
		// The logger cache is suspended before writing the crash details.
		AppLog.suspendCache();
		
		StringWriter stacktrace = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stacktrace);
		exception.printStackTrace(printWriter);
		AppLog.logDebug(TAG, stacktrace.toString());
		CrashReporter.report(exception);
		
		// Each nested cause is logged and reported on its own, in order from the outermost inward.
		// The cause's message may be null.
		Throwable cause = exception.getCause();
		while (cause != null) {
			AppLog.logDebug(TAG, cause.getMessage());
			CrashReporter.report(cause);
			cause = cause.getCause();
		} 
		// A failure during recovery is only logged, so the original crash still reaches the
		// previous handler.
		try {
			AppUtils.recoverAfterCrash();
		} catch (Exception e) {
			AppLog.logDebug(TAG, 
			"Exception in recovery process!!");
			AppUtils.log(TAG, e);
		}	
				
		// The previous default handler always runs last, so the platform's normal crash handling
		// still happens. This throws if no default handler was set before.
		defaultHandler.uncaughtException(thread, exception);
	}	
}
