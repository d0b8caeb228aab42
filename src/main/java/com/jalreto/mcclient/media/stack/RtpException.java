/*
 * Checked base exception of the RTP stack that carries only a message; the socket and session
 * exceptions extend it.
 */
package com.jalreto.mcclient.media.stack;

/**
 * <p><b>Title:</b> RtpException</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.RtpException</tt>
 * is the base of all RTP stack exceptions.
 * 
 */
public class RtpException extends Exception {

	private static final long serialVersionUID = 1L;

	public RtpException(String message) {
		super(message);
	}

}
