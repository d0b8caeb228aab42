/*
 * Carries RTP over a TCP stream connection. The constructor opens a socket connection to the
 * remote host and port, sets its traffic class, opens data input and output streams on it and then
 * calls initSession; with no remote host nothing is opened. sendRtpPacket turns each packet into
 * an audio frame, can protect it with SRTP, and writes it to the output stream. startReceiver
 * launches a TcpRtpReceiver thread over the same connection, and shutDown shuts down the base
 * session before closing the two streams. The remote address is fixed at construction, because
 * updateSdpData only logs.
 */
package com.jalreto.mcclient.media.stack;

import com.jalreto.android.net.SocketConnection;
import com.jalreto.platform.api.io.connection.Connector;
import com.jalreto.platform.api.io.connection.StreamConnection;
import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.media.AudioFrame;
import com.jalreto.mcclient.media.BufferSource;
import com.jalreto.stack.gov.nist.siplite.c_2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p><b>Title:</b> RtpSessionTcp</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.RtpSessionTcp</tt>
 * is
 * the TCP variant of RTP transport
 * 
 */
public final class RtpSessionTcp extends RtpSession {

	// Data members

	/**
	 * Stream connection of this session. It is the same object as the base
	 * class connection, typecast to its stream type.
	 */
	private StreamConnection connection = null;

	/**
	 * Both streams are opened on connection in the constructor and stay null when no remote host
	 * was given.
	 */
	protected DataOutputStream output = null;
	protected DataInputStream input = null;

	// ----------------------------------------------------------------
	//                            Methods
	// ----------------------------------------------------------------

	/**
	 * Public Constructor
	 */
	// Ctor - call our superclass ctor, then set up the connection.

	public RtpSessionTcp(int localPort, int transportFlags, String remoteHost,
			int remotePort, int payloadType, BufferSource bufferSource,
			c_2 sipParameters, int clockRate, int frameSize)
	throws IOException {

		// call superclass ctor
		super(localPort, transportFlags, remoteHost, remotePort, payloadType,
				bufferSource, sipParameters, clockRate, frameSize); 
		if (com.jalreto.stack.gov.nist.a.c.a) {
            AppUtils.getLogger().log(0,
                    "RtpSessionTcp ctor");
        }

		// Open up the connection
		if (!AppUtils.isEmpty(remoteHost)) {
            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(1,
                        "RtpSessionTcp connection parameters: "
                                + this.sipParameters.a());
            }

            String connString = "socket://" + remoteHost + ":" + remotePort
            + this.sipParameters.a();
            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(1,
                        "rtpsession connection string:: " + connString);
                AppUtils.getLogger().log(0,
                        "calling Connector.open");
            }

            // Stored in the inherited baseConnection, which startReceiver checks, and then cast to
            // the stream type this class uses.
            baseConnection = Connector.open(connString);
            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(0,
                        "Connector.open finished");
            }

            connection = (StreamConnection) baseConnection;

            // The traffic class is four times the configured base; any failure, including a
            // connection that is not a SocketConnection, is only logged so the session still
            // opens.
            try {
                ((SocketConnection) connection)
                .setTrafficClass(4 * AppSettings.getTrafficClassBase());
            } catch (Exception e) {
                if (com.jalreto.stack.gov.nist.a.c.a) {
                    AppUtils.getLogger().log(4,
                            "Error setting traffic class: " + e.toString());
                }
            }
            remoteIpAddress = remoteHost;
            output = connection.openDataOutputStream();
            input = connection.openDataInputStream();
        } else {
            // Without a remote host baseConnection stays null, so a later startReceiver throws
            // RtpSocketException.
            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(1,
                        "Not opening rtpsession socket, remoteIpAddress null/empty");
            }
        }
        // Runs in both branches, after any streams have been opened.
        initSession();

    }

    /**
     * Update the media addresses when SDP data becomes known.
     */
    @Override
    public final void updateSdpData(int theLocalPort, int theTransportFlags,
            String remoteHost, int theRemotePort, int thePayloadType,
            BufferSource theBufferSource, c_2 theSipParameters,
            int theClockRate, int theFrameSize) {
        // TCP sessions ignore this call; it is only logged
        if (com.jalreto.stack.gov.nist.a.c.a) {
            // Returns without touching the connection, the streams or the stored session
            // parameters.
            AppUtils.getLogger().log(0,
                    "RtpSessionTcp.updateSdpData() called");
        }
    }

    // sendRtpPacket method is a synchronized method

    @Override
    public final synchronized void sendRtpPacket(RtpPacket theRtpPacket)
    throws java.io.IOException {
        // The frame from toAudioFrame holds the bytes that are written; with SRTP on, protect
        // works on af.data and its return value replaces af.length.
        AudioFrame af = toAudioFrame(theRtpPacket);
        if (AppSettings.isSrtpEnabled()) {
            //encrypt
            try {
                af.length = SrtpHandler.getInstance()
                        .protect(af.data, af.length);
            } catch (Exception e) {
                if (com.jalreto.stack.gov.nist.a.c.a) {
                    AppUtils.getLogger().log(0,
                            "Exception when encrypting RTP packet: "
                                    + e.toString());
                }
                // If protection throws, the packet is released and nothing is written, so the
                // frame is dropped rather than sent unprotected.
                RtpPacket.release();
                return;
            }
        }
        output.write(af.data, 0, af.length);
        // RtpPacket.release is called through the class on both the success and the failure path.
        RtpPacket.release();
    }

    // startReceiver method (overrides superclass) starts all receivers threads

    @Override
    public final void startReceiver() throws RtpSocketException {

        // first check we have our socket connect
        if (baseConnection == null) {
            throw new RtpSocketException(
            "No socket -- cannot recieve packets! ");
        }

        if (null == baseConnection) {
            throw new IllegalStateException(
            "Socket is null.");
        }

        // If it's already running, do nothing
        if (rtpPacketReceiver != null && rtpPacketReceiver.isAlive()) {
            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(0,
                        "rtpPacketReceiver is already running, not starting.");
            }
        } else {
            // A new receiver is built when none exists or the previous one is no longer alive; a
            // call while one is running only logs.
            rtpPacketReceiver = new TcpRtpReceiver(this);
            rtpPacketReceiver.start();
        }
    }

    // shutDown ties up any loose ends

    @Override
    public final void shutDown() {
        // call superclass
        if (com.jalreto.stack.gov.nist.a.c.a) {
            AppUtils.getLogger().log(1,
                    "shutDown called in " + getClass());
        }
        // The base session is shut down first, then each stream is closed in its own try, so a
        // failure on the output side still lets the input stream close.
        super.shutDown();
        // Close the TCP streams
        try {
            if (null != output) {
                output.close();
            }
        } catch (Exception e) {
            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(4,
                        "Error closing dataoutput stream: " + e.toString());
            }
        }

        try {
            if (null != input) {
                input.close();
            }
        } catch (Exception e) {
            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(4,
                        "Error closing dataInputStream stream: "
                                + e.toString());
            }
        }

    }

}
