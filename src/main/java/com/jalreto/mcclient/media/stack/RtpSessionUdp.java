/*
 * Carries RTP over a UDP datagram connection. createSocket closes any existing socket and, when an
 * SDP remote host is known, opens a udp connection built from host, port, transport flags and SIP
 * parameters. Both the constructor and updateSdpData run createSocket, then initSession, then
 * build a datagram over receiveBuffer. sendRtpPacket reuses that one datagram for every packet and
 * can protect the bytes with SRTP first. startReceiver launches a UdpRtpReceiver thread on the
 * open connection.
 */
package com.jalreto.mcclient.media.stack;

import com.jalreto.android.net.DatagramConnection;
import com.jalreto.platform.api.io.connection.Connection;
import com.jalreto.platform.api.io.connection.Connector;
import com.jalreto.platform.api.io.connection.Datagram;
import com.jalreto.platform.api.io.connection.DatagramSocket;
import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.media.AudioFrame;
import com.jalreto.mcclient.media.BufferSource;
import com.jalreto.stack.gov.nist.siplite.c_2;

import java.io.IOException;

/**
 * <p>
 * <b>Title:</b> RtpSessionUdp
 * </p>
 * <p>
 * <b>Description:</b> <tt>com.jalreto.mcclient.media.stack.RtpSessionUdp</tt>
 * is the UDP variant of RTP transport.
 * </p>
 * 
 */
public final class RtpSessionUdp extends RtpSession {

    // Data members

    /**
     * Datagram used for sending, created from the socket.
     */
    private Datagram datagram = null;
    /**
     * Same object as the inherited baseConnection, cast to the datagram type; null until
     * createSocket opens a connection.
     */
    private DatagramSocket socket = null;

    // Ctor - call our superclass ctor, then set up the socket.

    public RtpSessionUdp(int theLocalPort, int theTransportFlags,
            String remoteHost, int theRemotePort, int thePayloadType,
            BufferSource theBufferSource, c_2 theSipParameters,
            int theClockRate, int theFrameSize) throws IOException {

        super(theLocalPort, theTransportFlags, remoteHost, theRemotePort,
                thePayloadType, theBufferSource, theSipParameters, theClockRate,
                theFrameSize);
        if (com.jalreto.stack.gov.nist.a.c.a) {
            AppUtils.getLogger().log(0,
                    "RtpSessionUdp ctor");
        }

        // now create a socket
        createSocket();
        // The datagram is built over receiveBuffer after initSession, and only if createSocket
        // actually opened a socket; otherwise it stays null until sendRtpPacket needs it.
        initSession();
        if (null != socket) {
            datagram = socket.createDatagram(receiveBuffer,
                    receiveBuffer.length);
        }
    }

    /**
     * Replaces the current socket: the old one is closed first, then a new one is opened from
     * sdpRemoteHost, remotePort, transportFlags and sipParameters. The fields are cleared only
     * after close succeeds; if close throws, the old references stay set until a new connection
     * overwrites them.
     */
    private void createSocket() throws IOException {

        // close existing socket if need be
        if (socket != null) {
            try {
                if (com.jalreto.stack.gov.nist.a.c.a) {
                    AppUtils.getLogger().log(1,
                            "RtpSessionUdp.createSocket(): closing existing socket");
                }
                socket.close();
                socket = null;
                baseConnection = null;
            } catch (IOException e) {
                if (com.jalreto.stack.gov.nist.a.c.a) {
                    AppUtils.getLogger().log(4,
                            "IOException closing RTP socket: " + e.toString());
                }
            }
        }
        // now open a new one
        if (!AppUtils.isEmpty(sdpRemoteHost)) {
            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(1,
                        "RtpSessionUdp connection parameters: "
                                + sipParameters.b());
            }
            String conString = "udp://" + sdpRemoteHost + ":"
                    + remotePort + ";" + transportFlags + "/"
                    + sipParameters.b();
            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(1,
                        "rtpsession connection string: " + conString);
            }
            // An IOException from Connector.open leaves this method and propagates out of the
            // calling constructor or updateSdpData.
            baseConnection = Connector.open(conString);
            socket = (DatagramSocket) baseConnection;
            // The traffic class is four times the configured base; a failure here is logged and
            // ignored.
            try {
                ((DatagramConnection) socket)
                        .setTrafficClass(4 * AppSettings.getTrafficClassBase());
            } catch (Exception e) {
                if (com.jalreto.stack.gov.nist.a.c.a) {
                    AppUtils.getLogger().log(4,
                            "Error setting traffic class: " + e.toString());
                }
            }
            remoteIpAddress = sdpRemoteHost;
        } else {
            // With no remote host no socket is opened, so sendRtpPacket sends nothing and
            // startReceiver throws when baseConnection is null.
            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(1,
                        "Not opening rtpsession socket, remoteIpAddress null/empty");
            }
        }
    }

    /**
     * Update the media addresses when SDP data becomes known.
     */
    @Override
    public final void updateSdpData(int theLocalPort, int theTransportFlags,
            String remoteIp, int theRemotePort, int thePayloadType,
            BufferSource theBufferSource, c_2 theSipParameters,
            int theClockRate, int theFrameSize) throws IOException {
        if (com.jalreto.stack.gov.nist.a.c.a) {
            AppUtils.getLogger().log(1,
                    "RtpSessionUdp.updateSdpData() called");
        }
        // All inherited session parameters are overwritten before the socket is rebuilt, because
        // createSocket reads sdpRemoteHost, remotePort, transportFlags and sipParameters from
        // these fields; a new AudioFrame replaces the old one.
        localPort = theLocalPort;
        transportFlags = theTransportFlags;
        sdpRemoteHost = remoteIp;
        remotePort = theRemotePort;
        payloadType = thePayloadType;
        bufferSource = theBufferSource;
        sipParameters = theSipParameters;
        clockRate = theClockRate;
        audioFrame = new AudioFrame();
        frameSize = theFrameSize;

        // now create the socket
        createSocket();
        initSession();
        if (null != socket) {
            datagram = socket.createDatagram(receiveBuffer,
                    receiveBuffer.length);
        }
    }

    // sendRtpPacket method is a synchronized method
    @Override
    public final synchronized void sendRtpPacket(RtpPacket theRtpPacket)
            throws RtpSocketException, IOException {
        // run checks in place
        if (socket != null) {
            // When socket is null the whole body is skipped and nothing is sent; otherwise
            // ensureOpen runs before each send.
            ensureOpen();

            // Cache the datagram
            if (null == datagram && null != socket) {
                if (com.jalreto.stack.gov.nist.a.c.a) {
                    AppUtils.getLogger().log(0,
                            "sendRtpPacket: datagram is null, creating new one");
                }
                // The datagram is normally built after createSocket; it is created here over
                // receiveBuffer only if that step did not happen.
                datagram = ((DatagramSocket) getRtpSocket())
                        .createDatagram(receiveBuffer, receiveBuffer.length);
            }

            byte[] packetData = theRtpPacket.getData();
            int packetLen = theRtpPacket.getLength();
            // With SRTP on, protect works on the packet's own byte array and returns the new
            // length, which replaces packetLen; if it throws, the packet is released and nothing
            // is sent.
            if (AppSettings.isSrtpEnabled()) {
                //encrypt
                try {
                    int len = SrtpHandler.getInstance().protect(packetData,
                            packetLen);
                    packetLen = len;
                } catch (Exception e) {
                    if (com.jalreto.stack.gov.nist.a.c.a) {
                        AppUtils.getLogger().log(0,
                                "Exception when encrypting RTP packet: "
                                        + e.toString());
                    }
                    RtpPacket.release();
                    return;
                }
            }

            // The cached datagram is pointed at the packet bytes, sent, and reset after the packet
            // is released, ready for the next call; synchronized keeps two senders from using it
            // at the same time.
            datagram.setData(packetData, packetLen);


            // use packet data which is frame plus RTP header
            if (socket != null) {
                ((DatagramSocket) getRtpSocket()).sendDatagram(datagram);
            }

            // release packet if ok
            RtpPacket.release();
            datagram.reset();
        }
    }

    // startReceiver method (overrides superclass) starts all receivers threads
    @Override
    public final void startReceiver() throws RtpSocketException {

        // first check we have our socket connect
        if (baseConnection != null) {
            // A receiver starts only when a connection is open; without one, RtpSocketException is
            // thrown in the else branch.
            if (null == baseConnection) {
                throw new IllegalStateException("Socket is null.");
            }

            // If it's already running, do nothing
            if (rtpPacketReceiver != null && rtpPacketReceiver.isAlive()) {
                if (com.jalreto.stack.gov.nist.a.c.a) {
                    AppUtils.getLogger().log(0,
                            "rtpPacketReceiver is already running, not starting.");
                }
            } else {
                // A new UdpRtpReceiver is started for this session only when no live receiver
                // exists.
                rtpPacketReceiver = new UdpRtpReceiver(this);
                rtpPacketReceiver.start();
            }
        } else {
            throw new RtpSocketException("No socket -- cannot receive packets! ");
        }
    }

    /**
     * Returns the datagram socket, the same object as baseConnection, or null when none is open.
     */
    @Override
    public final Connection getRtpSocket() {
        if (com.jalreto.stack.gov.nist.a.c.e) {
            AppUtils.getLogger().trace("getRtpSocket() enter");
        }
        if (com.jalreto.stack.gov.nist.a.c.e) {
            AppUtils.getLogger().trace("getRtpSocket() exit");
        }
        return socket;
    }
}
