package com.jalreto.platform.io.api.base;

/**
 * A connection that can be closed.
 */
public interface Connection extends com.jalreto.platform.api.io.connection.Connection {
}
