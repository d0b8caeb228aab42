// Stand-in for the SIP stack's parse exception (gov.nist core ParseException), renamed.
package com.jalreto.stack.gov.nist.a;

/**
 * Thrown when SIP text cannot be parsed.
 */
public class m extends Exception {

	public m(String message) {
		super(message);
	}
}
