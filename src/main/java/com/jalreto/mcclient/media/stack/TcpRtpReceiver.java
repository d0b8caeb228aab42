/*
 * Calls fireStart, reads length-prefixed packets into one buffer and dispatches each of them. It
 * always ends with fireStop, whether the loop ends through shutDown or through a read error.
 */
package com.jalreto.mcclient.media.stack;

import com.jalreto.features.AppUtils;

/**
 * <p><b>Title:</b> TcpRtpReceiver</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.TcpRtpReceiver</tt>
 * is the thread that reads the RTP packets of a TCP session, each framed by a 16-bit
 * length (RFC 4571), until the stream ends.
 * 
 */
final class TcpRtpReceiver extends Thread {

	private final RtpSessionTcp session;

	TcpRtpReceiver(RtpSessionTcp theSession) {
		super("TcpRtpReceiver");
		session = theSession;
	}

	@Override
	public final void run() {
		// The buffer holds 65535 bytes, the largest length a 16-bit prefix can give, so readFully
		// never overruns it.
		byte[] buffer = new byte[0xFFFF];
		session.fireStart();
		try {
			while (session.isOpen()) {
				int len = session.input.readUnsignedShort();
				session.input.readFully(buffer, 0, len);
				session.dispatch(buffer, len);
			}
		} catch (Exception e) {
			if (session.isOpen() && com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getLogger().log(2,
						"TcpRtpReceiver: " + e.toString());
			}
		}
		session.fireStop();
	}

}
