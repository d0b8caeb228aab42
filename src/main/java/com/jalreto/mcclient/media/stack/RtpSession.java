/*
 * Holds what the transports share: the connection, the remote address and the values from the call
 * set-up. ensureOpen fails until baseConnection is set and after shutDown. The receiver threads
 * call fireStart, then dispatch for each packet, then fireStop, so listener callbacks run on the
 * receiver thread.
 */
package com.jalreto.mcclient.media.stack;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.media.AudioFrame;
import com.jalreto.mcclient.media.BufferSource;
import com.jalreto.platform.api.io.connection.Connection;
import com.jalreto.stack.gov.nist.siplite.c_2;

import java.io.IOException;
import java.util.Vector;

/**
 * <p><b>Title:</b> RtpSession</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.RtpSession</tt>
 * is the base of the RTP transports: it holds the media addresses, sends packets
 * through its connection and hands received packets of the audio payload type to its
 * listeners.
 * 
 */
public abstract class RtpSession {

	// Data members

	/** Largest packet a session receives. */
	private static final int MAX_PACKET_SIZE = 1500;

	protected Connection baseConnection = null;
	protected String remoteIpAddress = null;
	protected String sdpRemoteHost = null;

	/** First argument of the sender, kept as given. */
	protected int localPort;

	/** Local port the socket binds to. */
	protected int transportFlags;

	protected int remotePort;

	/** Size of one outgoing packet, header included. */
	protected int payloadType;

	protected BufferSource bufferSource;
	protected c_2 sipParameters;

	/** Packet time in milliseconds. */
	protected int clockRate;

	/** RTP payload type of the audio; received packets of other types are dropped. */
	protected int frameSize;

	protected AudioFrame audioFrame;
	protected byte[] receiveBuffer = null;
	protected Thread rtpPacketReceiver = null;

	private final Vector listeners = new Vector();
	/**
	 * The flag is volatile because shutDown clears it on one thread while receiver threads poll it
	 * through isOpen.
	 */
	private volatile boolean open = true;

	// ----------------------------------------------------------------
	//                            Methods
	// ----------------------------------------------------------------

	protected RtpSession(int theLocalPort, int theTransportFlags,
			String remoteHost, int theRemotePort, int thePacketSize,
			BufferSource theBufferSource, c_2 theSipParameters,
			int thePtime, int thePayloadType) throws IOException {
		localPort = theLocalPort;
		transportFlags = theTransportFlags;
		sdpRemoteHost = remoteHost;
		remotePort = theRemotePort;
		// The arguments land in fields with other names: the packet size in payloadType, the ptime
		// in clockRate and the payload type in frameSize. getPacketSize and dispatch read them
		// back under those names.
		payloadType = thePacketSize;
		bufferSource = theBufferSource;
		sipParameters = theSipParameters;
		clockRate = thePtime;
		audioFrame = new AudioFrame();
		frameSize = thePayloadType;
	}

	/**
	 * Allocates the receive buffer.
	 */
	protected void initSession() {
		receiveBuffer = new byte[MAX_PACKET_SIZE];
	}

	/**
	 * @throws RtpSocketException if the session has no connection or is shut down
	 */
	protected void ensureOpen() throws RtpSocketException {
		if (!open || baseConnection == null) {
			throw new RtpSocketException("RTP session is closed");
		}
	}

	/**
	 * Frames a packet for a stream connection as RFC 4571 does: a 16-bit length, then the
	 * packet.
	 */
	protected AudioFrame toAudioFrame(RtpPacket packet) {
		int len = packet.getLength();
		// One frame is reused for every packet and grown only when too small, so the next call
		// overwrites a frame returned earlier.
		if (audioFrame.data == null || audioFrame.data.length < len + 2) {
			audioFrame.data = new byte[len + 2];
		}
		// The prefix holds the low 16 bits of the length, big-endian. A 172-byte packet gives
		// prefix bytes 0 and 172 and a frame length of 174.
		audioFrame.data[0] = (byte) (len >> 8);
		audioFrame.data[1] = (byte) len;
		System.arraycopy(packet.getData(), 0, audioFrame.data, 2, len);
		audioFrame.length = len + 2;
		return audioFrame;
	}

	public abstract void updateSdpData(int theLocalPort, int theTransportFlags,
			String remoteHost, int theRemotePort, int thePacketSize,
			BufferSource theBufferSource, c_2 theSipParameters,
			int thePtime, int thePayloadType) throws IOException;

	public abstract void sendRtpPacket(RtpPacket theRtpPacket)
			throws RtpSocketException, IOException;

	public abstract void startReceiver() throws RtpSocketException;

	/**
	 * Closes the connection and waits for the receiver to end on it, as the port is free only
	 * then.
	 */
	public void shutDown() {
		open = false;
		try {
			// open is cleared before the close, so an error the close causes in a receiver ends
			// its loop and is not logged.
			if (baseConnection != null) {
				baseConnection.close();
			}
			// The join is skipped on the receiver thread itself, where it would only wait out the
			// full second; otherwise it never waits longer than one second.
			if (rtpPacketReceiver != null && rtpPacketReceiver != Thread.currentThread()) {
				rtpPacketReceiver.join(1000);
			}
		} catch (Exception e) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getLogger().log(4,
						"Error closing RTP connection: " + e.toString());
			}
		}
	}

	public Connection getRtpSocket() {
		return baseConnection;
	}

	/**
	 * @return the size of one outgoing packet, header included
	 */
	public int getPacketSize() {
		return payloadType;
	}

	public void addListener(PacketListener listener) {
		listeners.addElement(listener);
	}


	final boolean isOpen() {
		return open;
	}

	final void fireStart() {
		for (int i = 0; i < listeners.size(); i++) {
			((PacketListener) listeners.elementAt(i)).onStart();
		}
	}

	final void fireStop() {
		for (int i = 0; i < listeners.size(); i++) {
			((PacketListener) listeners.elementAt(i)).onStop();
		}
	}

	/**
	 * Parses received bytes and hands a packet of the audio payload type to the listeners.
	 */
	final void dispatch(byte[] buffer, int len) {
		RtpPacket packet = RtpPacket.parse(buffer, len);
		// Only the payload type held in frameSize passes. With frameSize 8, a packet of type 0 is
		// dropped, as is anything parse rejects.
		if (packet == null || packet.getPayloadType() != frameSize) {
			return;
		}
		// One event object goes to every listener, in the order the listeners were added.
		RtpEvent event = new RtpEvent(packet);
		for (int i = 0; i < listeners.size(); i++) {
			((PacketListener) listeners.elementAt(i)).onRtpEvent(event);
		}
	}

}
