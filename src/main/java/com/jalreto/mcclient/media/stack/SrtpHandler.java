/*
 * One eagerly created instance serves every caller. protect never changes the bytes or returns a
 * length: it always throws, so a sender that protects before sending gets an exception instead of
 * a packet.
 */
package com.jalreto.mcclient.media.stack;

/**
 * <p><b>Title:</b> SrtpHandler</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.SrtpHandler</tt>
 * protects outgoing RTP packets as SRTP. SRTP needs a master key from the call set-up
 * (SDP "a=crypto"); without one, no packet can be protected and none is sent in clear.
 * 
 */
public final class SrtpHandler {

	private static final SrtpHandler INSTANCE = new SrtpHandler();

	private SrtpHandler() {
	}

	public static SrtpHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Protects a packet in place.
	 *
	 * @return the new length
	 * @throws Exception as no SRTP key has been negotiated
	 */
	public int protect(byte[] data, int len) throws Exception {
		throw new IllegalStateException("no SRTP key negotiated");
	}

}
