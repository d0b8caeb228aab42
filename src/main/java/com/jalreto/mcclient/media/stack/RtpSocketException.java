/*
 * Thrown by ensureOpen when the session was shut down or has no connection yet; it carries only a
 * message.
 */
package com.jalreto.mcclient.media.stack;

/**
 * <p><b>Title:</b> RtpSocketException</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.RtpSocketException</tt>
 * tells that the socket of a session is missing or closed.
 * 
 */
public final class RtpSocketException extends RtpException {

	private static final long serialVersionUID = 1L;

	public RtpSocketException(String message) {
		super(message);
	}

}
