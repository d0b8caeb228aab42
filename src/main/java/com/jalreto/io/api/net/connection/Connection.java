package com.jalreto.io.api.net.connection;

/**
 * A connection that can be closed.
 */
public interface Connection extends com.jalreto.platform.api.io.connection.Connection {
}
