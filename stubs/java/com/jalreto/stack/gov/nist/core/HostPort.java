// Stand-in for the SIP stack's host and port pair (gov.nist core HostPort), relocated.
package com.jalreto.stack.gov.nist.core;

/**
 * A host with an optional port.
 */
public final class HostPort {

	private final String host;
	private final int port;

	/**
	 * @param host the host name or address
	 * @param port the port, or -1 when none is given
	 */
	public HostPort(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String toString() {
		return port < 0 ? host : host + ":" + port;
	}
}
