// Stand-in for the SIP stack's connector (gov.nist microedition sip StackConnector), renamed.
package com.jalreto.stack.gov.nist.microedition.a;

/**
 * Holds the address and header factories.
 */
public class k {

	/** the address factory */
	public static com.jalreto.stack.gov.nist.siplite.a.b d = new com.jalreto.stack.gov.nist.siplite.a.b();

	/** the header factory */
	public static com.jalreto.stack.gov.nist.siplite.b.q f = new com.jalreto.stack.gov.nist.siplite.b.q();
}
