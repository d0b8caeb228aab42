/*
 * Adapts a java.net.URLConnection to the project's connection interfaces. The public constructor
 * parses the string as a URL and calls openConnection, which creates the connection object for
 * that scheme without contacting the server. Contact happens on the first stream request. Every
 * open method returns streams of that same URLConnection.
 */
package com.jalreto.android.net;

import com.jalreto.io.api.net.connection.Connection;
import com.jalreto.io.api.net.connection.InputConnection;
import com.jalreto.io.api.net.connection.OutputConnection;
import com.jalreto.io.api.net.connection.StreamConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class UrlConnection implements Connection, InputConnection, OutputConnection, StreamConnection {
	protected URLConnection connection;

	public UrlConnection(final String className) throws IOException {
		// A malformed string or unknown scheme throws MalformedURLException, which is an
		// IOException.
		this(new URL(className));
	}

	private UrlConnection(final URL url) throws IOException {
		this(url.openConnection());
	}

	private UrlConnection(final URLConnection connection) {
		super();
		this.connection = connection;
	}

	@Override
	public final DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(connection.getInputStream());
	}

	@Override
	public final InputStream openInputStream() throws IOException {
		// Each call returns the stream of the same underlying connection.
		return connection.getInputStream();
	}

	@Override
	public final DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(connection.getOutputStream());
	}

	@Override
	public final OutputStream openOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	@Override
	public final void close() {
		// Only the reference is dropped; no stream is closed here. After this, any open method
		// throws NullPointerException, so close() must be the last call.
		connection = null;
	}
}
