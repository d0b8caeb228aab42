/*
 * Declares a connection that exchanges Datagram objects. Callers create datagrams through
 * newDatagram, either empty to receive into or wrapping the first length bytes of a message to
 * send, then pass them to receive, which blocks, or to send.
 */
package com.jalreto.platform.core.api.io;

import com.jalreto.platform.api.io.connection.Connection;

import java.io.IOException;

/**
 * A connection that sends and receives datagrams.
 */
public interface DatagramTransport extends Connection {

	Datagram pollDatagram();

	Datagram peekDatagram();

	/** Creates an empty datagram to receive into. */
	Datagram newDatagram();

	/** Creates a datagram holding the first length bytes of msg. */
	Datagram newDatagram(byte[] msg, int length);

	/** Blocks until a datagram arrives and fills the given one. */
	void receive(Datagram datagram) throws IOException;

	void send(Datagram datagram) throws IOException;

	int getMaximumLength();

	int getNominalLength();
}
