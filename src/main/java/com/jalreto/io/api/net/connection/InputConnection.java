/*
 * Read side of a connection: each opener gives a stream of incoming bytes and may fail with
 * IOException.
 */
package com.jalreto.io.api.net.connection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A connection that data can be read from.
 */
public interface InputConnection extends Connection {

	InputStream openInputStream() throws IOException;

	DataInputStream openDataInputStream() throws IOException;
}
