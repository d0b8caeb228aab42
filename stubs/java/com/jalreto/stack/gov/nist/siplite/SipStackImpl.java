// Stand-in for the SIP stack's implementation class (gov.nist siplite), relocated.
package com.jalreto.stack.gov.nist.siplite;

/**
 * A stack bound to one bearer.
 */
public class SipStackImpl extends y {

	private final SipParameters stackConfig;

	/**
	 * @param stackConfig the bearer the stack's connections go over
	 */
	public SipStackImpl(SipParameters stackConfig) {
		this.stackConfig = stackConfig;
	}

	/** Returns the bearer parameters. */
	public SipParameters getStackConfig() {
		return stackConfig;
	}
}
