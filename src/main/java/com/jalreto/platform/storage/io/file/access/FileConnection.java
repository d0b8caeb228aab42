package com.jalreto.platform.storage.io.file.access;

import com.jalreto.platform.api.io.connection.Connection;

/**
 * A connection to a file.
 */
public interface FileConnection extends Connection {
}
