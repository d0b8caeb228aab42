/*
 * Datagram connection whose setup from the URL is left to the superclass. It always reports a null
 * local address and local port 0.
 */
package com.jalreto.android.net;

import com.jalreto.io.api.net.connection.UdpConnection;

import java.net.SocketException;
import java.net.UnknownHostException;

public final class NullConnection extends DatagramConnection implements UdpConnection {
	private NullConnection(String aURL) throws SocketException,
			UnknownHostException {
		super(aURL);
	}

	@Override
	public final String getLocalAddress() {
		return null;
	}

	@Override
	public final int getLocalPort() {
		return 0;
	}
}
