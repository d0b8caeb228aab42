/*
 * Reuses one datagram and its buffer for every receive and hands each packet to dispatch, which
 * copies what it keeps. A failed receive is logged only while the session is open, and it never
 * ends the loop.
 */
package com.jalreto.mcclient.media.stack;

import com.jalreto.android.net.DatagramConnection;
import com.jalreto.android.net.DatagramMessage;
import com.jalreto.features.AppUtils;

/**
 * <p><b>Title:</b> UdpRtpReceiver</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.UdpRtpReceiver</tt>
 * is the thread that receives the datagrams of a UDP session until the session is shut
 * down. It takes the session's socket anew for each datagram, so it goes on after the
 * socket was opened again for new SDP data.
 * 
 */
final class UdpRtpReceiver extends Thread {

	private final RtpSessionUdp session;

	UdpRtpReceiver(RtpSessionUdp theSession) {
		super("UdpRtpReceiver");
		session = theSession;
	}

	@Override
	public final void run() {
		DatagramMessage datagram = new DatagramMessage();
		byte[] buffer = datagram.getData();
		session.fireStart();
		while (session.isOpen()) {
			// A null socket ends the thread even while the session is still open.
			DatagramConnection connection = (DatagramConnection) session.getRtpSocket();
			if (connection == null) {
				break;
			}
			try {
				// Each receive starts from the whole buffer, and the length read back afterwards
				// is taken as the size of the packet.
				datagram.setData(buffer, buffer.length);
				connection.receive(datagram);
				session.dispatch(buffer, datagram.getLength());
			} catch (Exception e) {
				if (session.isOpen() && com.jalreto.stack.gov.nist.a.c.a) {
					AppUtils.getLogger().log(2,
							"UdpRtpReceiver: " + e.toString());
				}
			}
		}
		session.fireStop();
	}

}
