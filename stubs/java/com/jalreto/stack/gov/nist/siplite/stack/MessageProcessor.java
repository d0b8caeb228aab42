// Stand-in for the SIP stack's message processor base class (gov.nist siplite stack), relocated.
package com.jalreto.stack.gov.nist.siplite.stack;

import com.jalreto.stack.gov.nist.core.HostPort;
import com.jalreto.stack.gov.nist.siplite.SipParameters;

/**
 * Listens on one transport and makes the channels that send on it.
 */
public abstract class MessageProcessor {

	/** peer address */
	protected String ipAddress;

	/** peer port */
	protected int port;

	/** messages received since the threads started */
	protected int receivedCount;

	/** the bearer of the connections */
	protected SipParameters stackConfig;

	public abstract MessageChannel createMessageChannel(HostPort hostPort);

	public abstract MessageChannel createMessageChannel(String host, int port);

	public abstract String getTransport();

	public abstract int getSourcePort();

	public abstract SipStack getSipStack();

	public abstract void startThreads();

	public abstract void stop2();

	public abstract int getDefaultPort();

	public abstract boolean isSecure();

	public abstract boolean hasReceivedMessages();

	/** Sets the port to the transport's default when none is set. */
	protected void getDefaultPort2() {
		if (port <= 0)
			port = getDefaultPort();
	}
}
