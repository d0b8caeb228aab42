/*
 * Opens no streams here; only its own local end is exposed.
 */
package com.jalreto.io.api.net.connection;

/**
 * A datagram connection that tells its local address and port.
 */
public interface UdpConnection extends Connection {

	String getLocalAddress();

	int getLocalPort();
}
