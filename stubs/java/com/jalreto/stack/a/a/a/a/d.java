// Stand-in for the SIP client API's timeout listener (an extension of the JSR-180 style API),
// renamed.
package com.jalreto.stack.a.a.a.a;

/**
 * Told when no response came for a request in time.
 */
public interface d {

	/** The request timed out. */
	void a(com.jalreto.stack.gov.nist.siplite.aa timeout);
}
