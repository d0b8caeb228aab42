/*
 * Wraps one received RtpPacket so that every listener of a session gets the same event object
 * through onRtpEvent.
 */
package com.jalreto.mcclient.media.stack;

/**
 * <p><b>Title:</b> RtpEvent</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.RtpEvent</tt>
 * carries a received RTP packet to the listeners of its session.
 * 
 */
public final class RtpEvent {

	private final RtpPacket packet;

	public RtpEvent(RtpPacket thePacket) {
		packet = thePacket;
	}

	public RtpPacket getPacket() {
		return packet;
	}

}
