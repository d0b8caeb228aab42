// Stand-in for the SIP client API's checked exception (JSR-180 style SipException), relocated.
package com.jalreto.stack.sip.api;

/**
 * A SIP operation failed.
 */
public class SipException extends java.io.IOException {

	/**
	 * This stub takes only a message, whereas JSR 180's SipException is built with a byte error
	 * code, alone or with a message, and returns that code from getErrorCode.
	 */
	public SipException(String message) {
		super(message);
	}
}
