/*
 * Wraps a java.net.HttpURLConnection behind the platform HttpTransport interface, mostly by
 * passing each call through. The constructor creates the connection object for the URL with input
 * on, output off and caches off. The request method and properties must be set before any call
 * that connects. getResponseCode, openInputStream and openOutputStream connect on demand, and
 * openOutputStream turns output on first so that a request body can be written. close disconnects
 * the underlying connection.
 */
package com.jalreto.android.net;

import com.jalreto.platform.core.api.io.HttpTransport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public final class HttpConnection implements HttpTransport {

	public URL url;
	private boolean connected;
	public HttpURLConnection connection;
	
	public static final int READ = 1;

	/**
	 * Instantiates the Http Connection
	 * 
	 * @param url
	 *            server url
	 */
	public HttpConnection(String url) {
		try {
			this.url = new URL(url);
			// openConnection only creates the connection object; nothing goes over the network
			// until connect or a call that needs the response.
			this.connection = (HttpURLConnection) (this.url).openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Output is enabled only when a request body is written, so GET requests stay GET.
		connection.setDoOutput(false);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		this.connected = false;

	}

	@Override
	public final int getResponseCode() throws IOException {
		if (!connected) {
			connection.connect();
		}
		return connection.getResponseCode();
	}

	@Override
	public final String getHeaderField(int index) {
		return connection.getHeaderField(index);
	}

	@Override
	public final String getHeaderField(String key) {
		return connection.getHeaderField(key);
	}
	
	@Override
	public final void setRequestProperty(String key, String value) {
		connection.setRequestProperty(key, value);
		
		// A numeric Content-Length switches to fixed-length streaming, so the body is sent as it
		// is written instead of being buffered; "1024" allows exactly 1024 body bytes. This must
		// happen before connecting. A non-numeric value leaves only the header set.
		if ("content-length".equalsIgnoreCase(key)) {
			try {
				int length = Integer.parseInt(value);			
				connection.setFixedLengthStreamingMode(length);
			} catch (NumberFormatException e) {
				//ignore
			}
		}
	}

	@Override
	public final String getResponseMessage() throws IOException {
		return connection.getResponseMessage();
	}

	@Override
	public final String getHeaderFieldKey(int index) {
		return connection.getHeaderFieldKey(index);
	}

	@Override
	public final String getRequestProperty(String key) {
		return connection.getRequestProperty(key);
	}

	@Override
	public final DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	@Override
	public final void setRequestMethod(String method) throws ProtocolException {
		connection.setRequestMethod(method);
	}

	@Override
	public final InputStream openInputStream() throws IOException {
		if (!connected) {
			connection.connect();
		}
		return connection.getInputStream();
	}

	@Override
	public final DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public final OutputStream openOutputStream() throws IOException {
		if (!connected) {
			// Output must be enabled before connect; HttpURLConnection rejects setDoOutput once it
			// is connected.
			connection.setDoOutput(true);
			connection.connect();
		}
		return connection.getOutputStream();
	}

	@Override
	public final int getLength() {
		// Returns -1 when the server sends no Content-Length or the length is unknown.
		return connection.getContentLength();
	}

	@Override
	public final String getHost() {
		return url.getHost();
	}

	@Override
	public final int getPort() {
		return url.getPort();
	}

	@Override
	public final String getType() {
		return connection.getContentType();
	}

	@Override
	public final String getEncoding() {
		return connection.getContentEncoding();
	}

	@Override
	public final void close() {
		// Disconnecting may close the underlying socket, so streams and response values should be
		// read before this call.
		connection.disconnect();
	}


}
