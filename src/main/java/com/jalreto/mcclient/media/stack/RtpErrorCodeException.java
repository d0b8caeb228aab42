/*
 * Exception for RTP session errors that carries an integer error code alongside the message, while
 * the session and message are passed on to RtpSessionException.
 */
package com.jalreto.mcclient.media.stack;

/**
 * <p><b>Title:</b> RtpErrorCodeException</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.RtpErrorCodeException</tt>
 *  adds the errorcode to RTp exceptions with string only.
 * 
 */
public final class RtpErrorCodeException extends RtpSessionException {

	private static final long SERIAL_ID = 0L;

	/**
	 * Starts at RtpStreamType.DEFAULT_TYPE and is replaced by the constructor's error code
	 * argument.
	 */
	private int errorCode = RtpStreamType.DEFAULT_TYPE;

	public RtpErrorCodeException(RtpSession thesession, int theErrorCode,
			String errmsg) {
		super(thesession, errmsg);
		errorCode = theErrorCode;
	}

	/**
	 * Gets the error code
	 *
	 * @return The ErrorCode
	 */
	@SuppressWarnings("unused")
	private int getErrorCode() {
		return errorCode;
	}

}
