package com.jalreto.io.api.net.connection;

/**
 * A connection that data can be read from and written to.
 */
public interface StreamConnection extends InputConnection, OutputConnection {
}
