package com.jalreto.platform.api.io.connection;

/**
 * A connection with an input and an output stream, such as a TCP socket.
 */
public interface StreamConnection extends com.jalreto.io.api.net.connection.StreamConnection {
}
