// Stand-in for the SIP stack's Expires header (gov.nist siplite header ExpiresHeader), renamed.
package com.jalreto.stack.gov.nist.siplite.b;

/**
 * An Expires header: a number of seconds.
 */
public class m extends p {

	private final int expires;

	m(String name, String value) throws com.jalreto.stack.gov.nist.a.m {
		super(name, value);
		try {
			expires = Integer.parseInt(aq);
		} catch (NumberFormatException e) {
			throw new com.jalreto.stack.gov.nist.a.m("Bad Expires: " + value);
		}
	}

	/** Returns the seconds. */
	public int b() {
		return expires;
	}
}
