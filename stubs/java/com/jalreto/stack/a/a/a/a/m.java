// Stand-in for the SIP client API's server connection (JSR-180 style SipServerConnection),
// renamed; it holds a received request.
package com.jalreto.stack.a.a.a.a;

/**
 * A received request.
 */
public class m {

	private final com.jalreto.stack.gov.nist.siplite.c.d request;

	public m(com.jalreto.stack.gov.nist.siplite.c.d request) {
		this.request = request;
	}

	/** Returns the value of the first header of that name, or null. */
	public String d(String name) {
		return request.getHeaderValue(name);
	}
}
