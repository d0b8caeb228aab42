/*
 * Plain TCP client connection, either opened from a URL or wrapped around an already connected
 * socket, such as one from ServerSocketConnection.accept. Before connecting, the socket may be
 * bound to a random local port inside a range read from two values looked up via b_2.a(). If
 * either value is absent or the bind fails, the connect still goes ahead. All other methods work
 * on the single socket field, which close() clears.
 */
package com.jalreto.android.net;

import android.util.Log;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.io.api.net.connection.SocketStreamConnection;
import com.jalreto.stack.gov.nist.siplite.b_2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Random;

public final class SocketConnection implements SocketStreamConnection {
	protected Socket socket;

	public SocketConnection(final String url) throws IOException {
		 int a = url.indexOf(':');
		 if (a <= 0) {
		     throw new IllegalArgumentException("no ':' in URL");
		 }
		 String prot = url.substring(0, a);

		 String nad = url.substring(a + 1);

		 int b;
		 if ((b = nad.indexOf(';')) >= 0) {
		     // strip parameters
		     nad = nad.substring(0, b);
		 }
		 int port = 0;
		 int i;
		 if ((i = nad.indexOf(':')) <= 0) {
		     // no port given: port 0 is used
			 Log.w("Connect", "No Port in URL.");
		 } else {
			 // With the colon at i=6 in "//host:5060", the port becomes 5060 and the host is
			 // substring(2, 6) = "host". A non-numeric port throws NumberFormatException.
			 port = Integer.parseInt(nad.substring(i + 1));
			 // host starts after the leading "//"
			 nad = nad.substring(2, i);
         }

		socket = new Socket();
		InetSocketAddress socketAddr = new InetSocketAddress(nad, port);
		try {
		    // Both values must be Integer instances. Any other type throws ClassCastException,
		    // which the catch below logs like a failed bind.
		    Integer sipOutgingStartPort = (Integer) b_2.a().get("gov.nist.javax.sip.TCP_SIP_OUTGOING_SOURCE_START_PORT");
		    Integer sipOutgoingPortRangeSize = (Integer) b_2.a().get("gov.nist.javax.sip.TCP_SIP_OUTGOING_SOURCE_PORT_RANGE_SIZE");
		    if(sipOutgingStartPort != null && sipOutgoingPortRangeSize != null) {
		    	Random randomGenerator = new Random();
		    	// nextInt returns 0 to size-1, so a start of 5000 with a range size of 10 picks
		    	// one of ports 5000 to 5009. A range size of 0 or less throws, and no bind takes
		    	// place.
		    	int portOffset = randomGenerator.nextInt(sipOutgoingPortRangeSize.intValue());
		    	int localPort = sipOutgingStartPort.intValue() + portOffset; 
		    	AppUtils.log("AndroidSocketConnection", "Now binding socket to local port " + localPort, LogLevel.INFO);
		    	InetSocketAddress localSocketAddr = new InetSocketAddress(localPort);
		    	// The bind has to come before connect. A failure here is only logged below, and
		    	// the connection attempt continues.
		    	socket.bind(localSocketAddr);
		    }
		} catch(Exception ex) {
			AppUtils.log("AndroidSocketConnection", "Exception while trying to bind socket to local port: ", ex);
		}
		
		// Connect with a 30 s timeout.
		try {
			socket.connect(socketAddr, 30000);
		} catch (IllegalArgumentException e) {
			 // Converted to an IOException after the socket is closed, so the constructor reports
			 // connect failures only as IOException.
			 socket.close();
			 throw new IOException("AndroidSocketConnection: Socket could not connect due to invalid arguments.");
		} catch (IOException e) {
			 // A timeout arrives as SocketTimeoutException, a subclass of IOException, so it also
			 // closes the socket before propagating.
			 socket.close();
			 throw e;
		}
	}
	
	/**
	 * Takes over an already connected socket unchanged; ServerSocketConnection.accept uses this
	 * constructor.
	 */
	public SocketConnection(final Socket socket) throws IOException {
		if (socket == null) {
		    throw new IOException("Provided Socket instance is null");
		}
		this.socket = socket;
	}
	
	@Override
	public final int getSocketOption(byte aParam) throws SocketException {
		switch(aParam) {
			case 3: return socket.getReceiveBufferSize(); // receive buffer size
			case 4: return socket.getSendBufferSize(); // send buffer size
			case 5: return socket.getSoTimeout(); // read timeout
			case 2: return socket.getKeepAlive() ? 1 : 0; // keep alive
			case 1: return socket.getSoLinger(); // linger
			case 0: return socket.getTcpNoDelay() ? 1 : 0; // TCP no delay
		}
		return 0;
	}

	@Override
	public final String getLocalAddress() {
		return socket.getLocalAddress().getHostAddress();
	}

	@Override
	public final void setSocketOption(byte aParam, int aVal) throws SocketException {
		// Codes match getSocketOption; any other code is ignored.
		switch(aParam) {
			case 3: socket.setReceiveBufferSize(aVal); break; // receive buffer size
			case 4: socket.setSendBufferSize(aVal); break; // send buffer size
			case 5: socket.setSoTimeout(aVal); break; // read timeout
			case 2: socket.setKeepAlive(aVal!=0 ? true : false); break; // keep alive
			case 1: socket.setSoLinger(true, aVal); break; // linger
			// Because the value is a delay flag, writing 0 sets TCP_NODELAY, so getSocketOption(0)
			// then returns 1.
			case 0: socket.setTcpNoDelay(aVal == 0); break; // delay: 0 disables Nagle
		}
	}

	/**
	 * Not part of the connection interface.
	 * @param aVal
	 * @throws SocketException
	 */
	public final void setTrafficClass(int aVal) throws SocketException {
		// Sets the IP traffic class octet directly on the underlying socket.
		socket.setTrafficClass(aVal);
	}
	
	@Override
	public final String getRemoteAddress() {
		return socket.getInetAddress().getHostAddress();
	}

	@Override
	public final DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(socket.getInputStream());
	}

	@Override
	public final InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public final DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(socket.getOutputStream());
	}

	@Override
	public final OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public final int getLocalPort() {
		return socket.getLocalPort();
	}

	@Override
	public final int getRemotePort() {
		return socket.getPort();
	}

	@Override
	public final void close() throws IOException {
		// A null socket makes close() do nothing, so repeated calls are harmless. Once the socket
		// has closed, errors from the shutdown calls are ignored and the field is cleared.
		if(socket != null) {
			socket.close();
			try {
				socket.shutdownInput();
			} catch(Exception ex) {
			}
			try {
				socket.shutdownOutput();
			} catch(Exception ex) {
			}
			socket = null;
		}
	}
}
