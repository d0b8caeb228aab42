/*
 * Declares an HTTP exchange carried over a stream connection. The request method and properties
 * are set on it, and the response code, message and header fields are read back by index or by
 * name, along with the content length, type, encoding, host and port.
 */
package com.jalreto.platform.core.api.io;

import com.jalreto.io.api.net.connection.StreamConnection;

import java.io.IOException;

/**
 * An HTTP request and its response.
 */
public interface HttpTransport extends StreamConnection {

	void setRequestMethod(String method) throws IOException;

	void setRequestProperty(String key, String value);

	String getRequestProperty(String key);

	int getResponseCode() throws IOException;

	String getResponseMessage() throws IOException;

	String getHeaderField(int index);

	String getHeaderField(String key);

	String getHeaderFieldKey(int index);

	/** Returns the content length, -1 if unknown. */
	int getLength();

	String getType();

	String getEncoding();

	String getHost();

	int getPort();
}
