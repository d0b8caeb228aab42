// Stand-in for the SIP stack's debug switch (gov.nist debug flags) under its readable name.
package com.jalreto.stack.gov.nist.debug;

/**
 * Global debug switch of the SIP stack.
 */
public class DebugFlags {

	/** Debug logging on */
	public static boolean DEBUG = true;
}
