// Stand-in for the SIP stack's debug log (gov.nist core), under its relocated name.
package com.jalreto.stack.gov.nist.core;

import android.util.Log;

/**
 * Log output of the SIP stack.
 */
public final class DebugLog {

	/** Logging on */
	public static boolean enabled = true;

	private DebugLog() {
	}

	/**
	 * Logs a message.
	 * 
	 * @param level 0 debug, 1 info, 2 warning, 3 error, 4 exception
	 * @param msg the message
	 */
	public static void log(int level, String msg) {
		Log.println(Math.min(Log.DEBUG + level, Log.ERROR), "SipStack", msg);
	}
}
