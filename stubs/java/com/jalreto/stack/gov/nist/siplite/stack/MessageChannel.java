// Stand-in for the SIP stack's message channel base class (gov.nist siplite stack), relocated.
package com.jalreto.stack.gov.nist.siplite.stack;

import java.io.IOException;

/**
 * A channel that sends messages to the peer.
 */
public abstract class MessageChannel {

	/** Sends one encoded message. */
	public abstract void sendMessage(byte[] message) throws IOException;
}
