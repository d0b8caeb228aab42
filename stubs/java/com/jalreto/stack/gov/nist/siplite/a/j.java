// Stand-in for the SIP stack's URI class (gov.nist siplite address URI), renamed.
package com.jalreto.stack.gov.nist.siplite.a;

/**
 * A URI of any scheme, kept as text.
 */
public class j {

	/** the scheme, such as "sip" */
	protected String scheme;

	/** the part after "scheme:" */
	private String rest;

	j(String scheme, String rest) {
		this.scheme = scheme;
		this.rest = rest;
	}

	/** Returns true for a sip: or sips: URI. */
	public boolean m() {
		return false;
	}

	/** Returns the scheme. */
	public String b() {
		return scheme;
	}

	public String toString() {
		return scheme + ":" + rest;
	}
}
