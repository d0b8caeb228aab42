package com.jalreto.platform.api.io.connection;

/**
 * A datagram sent or received over a {@link DatagramSocket}.
 */
public interface Datagram extends com.jalreto.platform.core.api.io.Datagram {
}
