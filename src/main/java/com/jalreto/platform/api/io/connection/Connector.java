/*
 * Maps a URL's scheme to one of the Android connection classes and returns it as a Connection. The
 * scheme is matched without regard to case. For socket URLs, an empty host part picks a listening
 * socket. Unknown schemes fall back to a plain URL connection.
 */
package com.jalreto.platform.api.io.connection;

import com.jalreto.android.net.DatagramConnection;
import com.jalreto.android.net.HttpConnection;
import com.jalreto.android.net.SecuredConnection;
import com.jalreto.android.net.ServerSocketConnection;
import com.jalreto.android.net.SocketConnection;
import com.jalreto.android.net.UrlConnection;

import java.io.IOException;

/**
 * Opens connections from URLs on the Android socket classes:
 * <ul>
 * <li>"udp://host:port;localport" or "datagram://host:port;localport": a datagram
 * socket bound to localport (any port without it) and connected to host:port</li>
 * <li>"socket://host:port": a TCP socket; "socket://:port": a listening socket</li>
 * <li>"ssl://host:port" or "tls://host:port": a TLS socket</li>
 * <li>"http://..." or "https://...": an HTTP connection</li>
 * <li>any other URL: a plain URL connection</li>
 * </ul>
 */
public final class Connector {

	/**
	 * Never instantiated; open is static.
	 */
	private Connector() {
	}

	/**
	 * Opens the connection a URL names.
	 * 
	 * @param url the URL
	 * @return the open connection
	 * @throws IOException if the connection cannot be opened
	 */
	public static Connection open(String url) throws IOException {
		int idx = url.indexOf("://");
		// Covers both a missing "://" (index -1) and an empty scheme (index 0). Both throw
		// IllegalArgumentException, not IOException.
		if (idx <= 0) {
			throw new IllegalArgumentException("no scheme in URL: " + url);
		}
		String scheme = url.substring(0, idx).toLowerCase();
		String rest = url.substring(idx + 3);
		if (scheme.equals("udp") || scheme.equals("datagram")) {
			return new DatagramConnection(url);
		}
		if (scheme.equals("socket")) {
			// without a host the connection listens on the port
			if (rest.length() == 0 || rest.charAt(0) == ':') {
				return new ServerSocketConnection(url);
			}
			return new SocketConnection(url);
		}
		if (scheme.equals("ssl") || scheme.equals("tls")) {
			return new SecuredConnection(url);
		}
		if (scheme.equals("http") || scheme.equals("https")) {
			return new HttpConnection(url);
		}
		// Any scheme not matched above, such as "file", gets a plain URL connection.
		return new UrlConnection(url);
	}
}
