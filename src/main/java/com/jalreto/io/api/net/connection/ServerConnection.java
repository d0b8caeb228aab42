/*
 * Listening end: accept hands out one StreamConnection per peer, while address and port tell where
 * it listens.
 */
package com.jalreto.io.api.net.connection;

import java.io.IOException;

/**
 * A connection that listens for incoming stream connections.
 */
public interface ServerConnection extends Connection {

	/** Blocks until a peer connects and returns its connection. */
	StreamConnection accept() throws IOException;

	String getLocalAddress();

	int getLocalPort();
}
