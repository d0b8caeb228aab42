/*
 * Write side of a connection: each opener gives a stream for outgoing bytes and may fail with
 * IOException.
 */
package com.jalreto.io.api.net.connection;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection that data can be written to.
 */
public interface OutputConnection extends Connection {

	OutputStream openOutputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;
}
