/*
 * Two integer stream-type constants, 0 for DEFAULT_TYPE and 1 for ALTERNATE_TYPE; DEFAULT_TYPE is
 * also the starting error code in RtpErrorCodeException.
 */
package com.jalreto.mcclient.media.stack;

/**
 * <p><b>Title:</b> RtpStreamType</p>
 * <p><b>Description:</b> <tt>com.jalreto.mcclient.media.stack.RtpStreamType</tt>
 * is the integer constants for RtpStreamType.
 * 
 */
public final class RtpStreamType {
	// ----------------------------------------------------------------
	//                        CONSTANTS
	// ----------------------------------------------------------------

	public static int DEFAULT_TYPE = 0;
	public static int ALTERNATE_TYPE = 1;

}
