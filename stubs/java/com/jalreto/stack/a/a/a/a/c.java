// Stand-in for the SIP client API's response listener (JSR-180 style SipClientConnectionListener),
// renamed.
package com.jalreto.stack.a.a.a.a;

/**
 * Told when a response to a request arrives.
 */
public interface c {

	/** A response has arrived on the client connection. */
	void a(b clientConnection);
}
