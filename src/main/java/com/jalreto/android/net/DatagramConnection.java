package com.jalreto.android.net;

import android.util.Log;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.platform.core.api.io.Datagram;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class DatagramConnection implements com.jalreto.platform.api.io.connection.DatagramSocket {
	
	private static final String TAG = "AndroidDatagramConnection";
	/**
	 * Local port the socket is bound to; after construction it holds the real port, including one
	 * the system picked.
	 */
	protected int sourcePort;
	protected DatagramSocket socket;
	protected InetAddress peerAddress;
	protected int peerPort;
	
	
	////////////////////////////////////////////////////////////////////////////
	// DatagramTransport interface
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Public constructor
	 * 
	 * @param url such as "datagram://address:port;srcport"
	 * @throws UnknownHostException 
	 * @throws SocketException 
	 */
	public DatagramConnection(final String url) throws SocketException, UnknownHostException {
		AppUtils.log(TAG, "Constructor called with uri=" + url, LogLevel.DEBUG);
	    int idx = url.indexOf(':');
	    if (idx <= 0) {
	      throw new IllegalArgumentException("no ':' in URL");
	    }
	    peerPort = 0;
	    String protocol = url.substring(0, idx);
	    String hostAndPort = url.substring(idx + 3);
	    idx = hostAndPort.indexOf('/');
	    if (idx >= 0) {
	      // Ignore any path component
	      hostAndPort = hostAndPort.substring(0, idx);
	    }
	    String srcPortName = null;
	    // -1 means no source port was given. A ';' suffix replaces it, so "host:5060;6000" binds
	    // port 6000 and leaves "host:5060". A non-numeric suffix throws NumberFormatException.
	    sourcePort = -1;
	    idx = hostAndPort.indexOf(';');
	    if (idx >= 0) {
	        srcPortName = hostAndPort.substring(idx + 1);
	        sourcePort = Integer.parseInt(srcPortName);
	        hostAndPort = hostAndPort.substring(0, idx);
	    } 
	    if (sourcePort < 0) 
	    {    	//create socket with default port
	    	// Without a source port the system picks a free local port, which is read back so
	    	// sourcePort does not stay at -1.
	    	socket = new DatagramSocket();
	    	sourcePort = socket.getLocalPort();
	    }
	    else 
	    {   //create socket with given port
	    	socket = new DatagramSocket(sourcePort);
	    }
	    idx = hostAndPort.indexOf(':');
	    // The peer port is required, so a missing ':' or an empty host before it is rejected.
	    if (idx <= 0) {
	    	Log.e("Connect","No Port in URL.");
	    	throw new IllegalArgumentException("No Port in URL.");
	    }
        peerPort = Integer.parseInt(hostAndPort.substring(idx + 1));
        String peerName = hostAndPort.substring(0, idx);
        peerAddress = InetAddress.getByName(peerName); 
	    AppUtils.log(TAG, "Creating new " + TAG + " with address=" + peerName + ", mPeerPort=" + peerPort + ", mSrcPort=" + sourcePort, LogLevel.DEBUG);
        // Connecting limits the socket to this peer: it then receives only from
        // peerAddress:peerPort, and packets sent must be addressed to it, which
        // newDatagram(byte[], int) and createDatagram ensure.
        socket.connect(peerAddress, peerPort);
	  }

	@Override
	public final Datagram pollDatagram() {
		return null;
	}

	@Override
	public final Datagram peekDatagram() {
		return null;
	}

	/** Creates an empty datagram. */
	@Override
	public final Datagram newDatagram() {
		// This value is only logged; the buffer comes from DatagramMessage's default constructor,
		// which also uses 65000 bytes.
		int maxDatagramSize = 65000;
		AppUtils.log(TAG, "Creating new datagram: maxDatagramSize=" + maxDatagramSize, LogLevel.DEBUG);
		return new DatagramMessage();
	}

	/** Creates a datagram addressed to the peer. */
	@Override
	public final Datagram newDatagram(byte[] msg, int length) {
		AppUtils.log(TAG, "Creating new datagram: msg=" + msg + ", length=" + length, LogLevel.DEBUG);
		return new DatagramMessage(msg, length, peerAddress, peerPort);
	}

	@Override
	public final void receive(Datagram dgram) throws IOException {
		if (dgram == null) 
		{
			Log.e("DatagramConnection.receive", "dgram == null, abort");
			return;
		}
		if ((dgram instanceof DatagramMessage) == false)
		{
			Log.e("DatagramConnection.receive", "Illegal datagram type, abort");
			return; 
		}
		DatagramPacket pkt =((DatagramMessage)dgram).getPacket();
		// Blocks until a datagram arrives, then copies it into the message's buffer and updates
		// the packet's length and sender.
		socket.receive(pkt);
		// Reconnects to the configured peer if the socket is no longer connected.
		if (socket.isConnected() == false)
			socket.connect(peerAddress, peerPort);
	}

	@Override
	public final void send(Datagram dgram) throws IOException {
		if (dgram == null) 
		{
			Log.e("DatagramConnection.send", "dgram == null, abort");
			return;
		}
		if ((dgram instanceof DatagramMessage) == false)
		{
			Log.e("DatagramConnection.send", "Illegal datagram type, abort");
			return; 
		}
		DatagramPacket pkt =((DatagramMessage)dgram).getPacket();
		socket.send(pkt);
	}

	@Override
	public final DatagramMessage createDatagram(byte[] buf, int length) {
		return new DatagramMessage(buf, length, peerAddress, peerPort);
	}

	@Override
	public final void sendDatagram(Datagram dgram) throws IOException {
		send(dgram);
	}

	public final void setTrafficClass(int iptos) throws SocketException
    {
	    // Sets the IP type-of-service byte on packets this socket sends; the platform may ignore
	    // it.
	    socket.setTrafficClass(iptos);
    }
	
	@Override
	public final int getMaximumLength() {
		return 0;
	}

	@Override
	public final int getNominalLength() {
		return 0;
	}

	/** Closes the socket */
	@Override
	public final void close() {
		socket.close();
		// With the field cleared, any later send, receive or setTrafficClass throws
		// NullPointerException.
		socket = null;
	}

}
