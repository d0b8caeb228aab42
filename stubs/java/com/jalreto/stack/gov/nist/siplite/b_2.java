// Stand-in for the SIP stack's configuration properties under their renamed form (root class
// "b"); the same as StackProperties.
package com.jalreto.stack.gov.nist.siplite;

import java.util.Hashtable;

/**
 * Stack properties.
 */
public final class b_2 extends StackProperties {

	/** Returns the shared property table. */
	public static Hashtable a() {
		return getProperties();
	}
}
