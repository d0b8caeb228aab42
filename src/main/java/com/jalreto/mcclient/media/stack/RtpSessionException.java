/*
 * Session exception that accepts the session but keeps only the message, so the session cannot be
 * read back from it.
 */
package com.jalreto.mcclient.media.stack;

/**
 * <p><b>Title:</b> RtpSessionException</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.RtpSessionException</tt>
 * is an RTP exception raised by a session.
 * 
 */
public class RtpSessionException extends RtpException {

	private static final long serialVersionUID = 1L;

	public RtpSessionException(RtpSession theSession, String message) {
		super(message);
	}

}
