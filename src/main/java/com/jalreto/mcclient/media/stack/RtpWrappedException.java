/*
 * Turns another throwable into an RtpSessionException that keeps only its message; the constructor
 * is private, so only code inside this class can create one.
 */
package com.jalreto.mcclient.media.stack;

/**
 * <p><b>Title:</b> RtpWrappedException</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.RtpWrappedException</tt>
 * wraps another throwable, keeping its message.
 *  
 */
public final class RtpWrappedException extends RtpSessionException {

	private static final long SERIAL_ID = 0L;

	private RtpWrappedException(RtpSession theSession, Throwable exception) {
		super(theSession, exception.getMessage());
	}

}
