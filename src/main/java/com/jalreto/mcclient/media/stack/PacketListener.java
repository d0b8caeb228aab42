package com.jalreto.mcclient.media.stack;

/**
 * <p><b>Title:</b> PacketListener</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.PacketListener</tt>
 * receives the RTP packets of a session.
 * 
 */
public interface PacketListener {

	/** The receiver of the session has started. */
	public void onStart();

	/** An RTP packet has arrived. */
	public void onRtpEvent(RtpEvent event);

	/** The receiver of the session has ended. */
	public void onStop();

	/** No packet has arrived for a while. */
	public void onTimeout();

}
