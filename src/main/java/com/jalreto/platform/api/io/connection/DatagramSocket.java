package com.jalreto.platform.api.io.connection;

import com.jalreto.platform.core.api.io.DatagramTransport;

import java.io.IOException;

/**
 * A datagram connection bound to one peer. Datagrams are received with
 * {@link DatagramTransport#receive}.
 */
public interface DatagramSocket extends DatagramTransport {

	/** Creates a datagram addressed to the peer, holding the first length bytes of buf. */
	Datagram createDatagram(byte[] buf, int length);

	/** Sends a datagram to the peer. */
	void sendDatagram(com.jalreto.platform.core.api.io.Datagram datagram) throws IOException;
}
