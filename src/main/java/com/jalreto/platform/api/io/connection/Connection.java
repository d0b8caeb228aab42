package com.jalreto.platform.api.io.connection;

import java.io.IOException;

/**
 * The most basic type of connection: every connection that
 * {@link Connector#open(String)} hands out can be closed.
 */
public interface Connection {

	/** Closes the connection. */
	void close() throws IOException;
}
