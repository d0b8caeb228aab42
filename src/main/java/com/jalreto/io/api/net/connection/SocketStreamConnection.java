/*
 * Adds socket tuning and the addresses of both ends to a platform stream connection. Options are
 * picked by byte code, and a refused option surfaces as SocketException.
 */
package com.jalreto.io.api.net.connection;

import java.net.SocketException;

/**
 * A stream connection over a socket. The options are 0 DELAY (0 turns Nagle's
 * algorithm off), 1 LINGER, 2 KEEPALIVE, 3 RCVBUF, 4 SNDBUF and 5 the read
 * timeout in milliseconds.
 */
public interface SocketStreamConnection extends com.jalreto.platform.api.io.connection.StreamConnection {

	/**
	 * Returns the current value of one option code, e.g. 5 for the read timeout in ms.
	 */
	int getSocketOption(byte option) throws SocketException;

	void setSocketOption(byte option, int value) throws SocketException;

	String getLocalAddress();

	int getLocalPort();

	String getRemoteAddress();

	int getRemotePort();
}
