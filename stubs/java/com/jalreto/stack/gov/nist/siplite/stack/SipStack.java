// Stand-in for the SIP stack's transport-level stack (gov.nist siplite stack), relocated.
package com.jalreto.stack.gov.nist.siplite.stack;

import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.gov.nist.core.DebugLog;
import com.jalreto.stack.gov.nist.siplite.c.d;

import java.util.Hashtable;

/**
 * Holds the peer (outbound proxy) address and hands received responses to the client
 * connection that sent the request, matched by the Via branch.
 */
public class SipStack {

	/** address of the outbound proxy the datagram connection is connected to */
	public String ipAddress;

	/** port of the outbound proxy */
	public int sourcePort;

	/** set when the stack stops */
	public volatile boolean toExit;

	/** client connections waiting for responses, by Via branch and method */
	private final Hashtable clients = new Hashtable();

	/** Lets the client connection receive the responses with the given branch and method. */
	public void addClient(String branch, String method, b client) {
		clients.put(branch + ' ' + method, client);
	}

	/**
	 * Handles one received message: a response goes to its client connection, a request to
	 * processRequest.
	 */
	public void processMessage(d message, MessageChannel channel) {
		if (!message.isResponse()) {
			processRequest(message, channel);
			return;
		}
		String branch = message.getBranch() + ' ' + message.getMethod();
		b client = (b) clients.get(branch);
		if (client == null) {
			if (DebugLog.enabled)
				DebugLog.log(2, "No client connection for response, branch " + branch);
			return;
		}
		if (message.getStatusCode() >= 200 && !"INVITE".equals(message.getMethod()))
			clients.remove(branch);
		client.responseReceived(message);
	}

	/**
	 * Makes the processor of a transport, "udp", "tcp" or "tls", on the given local port (UDP
	 * only); its threads are started by the caller.
	 */
	public MessageProcessor createMessageProcessor(String transport, int localPort) {
		if ("udp".equalsIgnoreCase(transport))
			return new UdpMessageProcessor(this, localPort);
		return new StreamMessageProcessor(this, "tls".equalsIgnoreCase(transport));
	}

	/** Stops matching responses to the client connection with that branch and method. */
	public void removeClient(String branch, String method) {
		clients.remove(branch + ' ' + method);
	}

	/** Handles a received request; a subclass that takes requests overrides this. */
	protected void processRequest(d request, MessageChannel channel) {
		if (DebugLog.enabled)
			DebugLog.log(1, "Request not handled: " + request.getMethod());
	}
}
