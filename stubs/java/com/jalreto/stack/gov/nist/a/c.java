// Stand-in for the SIP stack's debug flags (gov.nist core) under their renamed form; the same
// switch as DebugFlags.DEBUG.
package com.jalreto.stack.gov.nist.a;

import com.jalreto.stack.gov.nist.debug.DebugFlags;

/**
 * Global debug flags.
 */
public final class c extends DebugFlags {

	/** Debug logging on */
	public static boolean a = DEBUG;

	/** Verbose (per packet) trace logging on */
	public static boolean e;
}
