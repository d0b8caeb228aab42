/*
 * Immutable pair of a code and a message. getStatus and isSuccess are aliases, and only code 0
 * counts as success, whatever the message.
 */
package com.jalreto.mcclient.service;

/**
 * Outcome of an HTTP(S) request made by HttpRequest: code 0 is success, below 0 a failure
 * (-1 the server answered with an error status, -2 the server refused the request, -3 the
 * answer could not be stored, -4 no URL is configured, -5 the server could not be reached).
 */
public final class DownloadResult {

	private final int code;

	private final String message;

	public DownloadResult(final int code) {
		this(code, null);
	}

	public DownloadResult(final int code, final String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Same as {@link #getCode()}.
	 */
	public int getStatus() {
		return code;
	}

	public boolean isSuccessful() {
		return code == 0;
	}

	/**
	 * Same as {@link #isSuccessful()}.
	 */
	public boolean isSuccess() {
		return code == 0;
	}

	/**
	 * @return the server's or the failure's message, null if there is none
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the text telling the user how the download of the given kind ended
	 */
	public String getMessage(final DownloadSource source) {
		if (isSuccessful()) {
			return source.getTitle() + ": download succeeded";
		}
		// For FEATURE_FILE with code -2 and message "no feature list" this gives "Feature file:
		// download failed (-2): no feature list". Without a message the part after the code is
		// left out.
		return source.getTitle() + ": download failed (" + code + ")"
				+ (message == null ? "" : ": " + message);
	}
}
