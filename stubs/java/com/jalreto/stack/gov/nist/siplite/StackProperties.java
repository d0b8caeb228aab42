// Stand-in for the SIP stack's configuration properties, under their readable name; b_2 is the
// same class under its renamed form.
package com.jalreto.stack.gov.nist.siplite;

import java.util.Hashtable;

/**
 * Stack properties such as "gov.nist.javax.sip.SIP_START_PORT", with Integer values.
 */
public class StackProperties {

	private static final Hashtable PROPERTIES = new Hashtable();

	/** Returns the shared, changeable property table. */
	public static Hashtable getProperties() {
		return PROPERTIES;
	}
}
