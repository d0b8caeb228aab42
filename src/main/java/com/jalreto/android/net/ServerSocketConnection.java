/*
 * Listens for incoming TCP connections on a port parsed from a "socket:" URL and hands out each
 * accepted socket as a SocketConnection. The constructor binds at once. Only the port part of the
 * URL is used. close() drops the server socket, after which accept and the getters cannot be used.
 */
package com.jalreto.android.net;

import android.util.Log;

import com.jalreto.io.api.net.connection.ServerConnection;
import com.jalreto.io.api.net.connection.StreamConnection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public final class ServerSocketConnection implements ServerConnection {
	private ServerSocket serverSocket;

	public ServerSocketConnection(final String url) throws IOException {
		
		int a = url.indexOf(':');
		 if (a <= 0) {
			 throw new IllegalArgumentException("no ':' in URL");
		 }
		 String prot = url.substring(0, a);
		 if (!prot.equalsIgnoreCase("socket")) {
			 throw new IllegalArgumentException("Invalid protocol in provided URL, must be 'socket:'");
		 }

		 String nad = url.substring(a + 1);

		 int b;
		 if ((b = nad.indexOf(';')) >= 0) {
		     // strip parameters
		     nad = nad.substring(0, b);
		 }
		 int port = 0;
		 int i;
		 if ((i = nad.indexOf(':')) <= 0) {
			// no port given: the system picks one
			 Log.i("AndroidServerSocketConnection", "No Port in URL, using a system defined one");
		 } else {
			 port = Integer.parseInt(nad.substring(i + 1));
			 nad = nad.substring(2, i);
         }

		 // The parsed host is not passed on, so the socket listens on all local addresses.
		 serverSocket = new ServerSocket(port);
	}

	@Override
	public final StreamConnection accept() throws IOException {
		// Blocks until a client connects; each accepted socket gets its own SocketConnection.
		Socket soc = serverSocket.accept();
		return new SocketConnection(soc);
	}

	@Override
	public final String getLocalAddress() {
		return serverSocket.getInetAddress().getHostAddress();
	}

	@Override
	public final int getLocalPort() {
		return serverSocket.getLocalPort();
	}

	@Override
	public final void close() throws IOException {
		serverSocket.close();
		serverSocket = null;
	}
}
