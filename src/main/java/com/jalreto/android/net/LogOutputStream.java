/*
 * Collects written bytes into a line buffer and sends each completed line, without its newline, as
 * one verbose Android log entry under the stored tag.
 */
package com.jalreto.android.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public final class LogOutputStream extends OutputStream {
	public static final int LOG_LEVEL = Log.ERROR;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private String tag;
	private LogOutputStream(String tag) {
		this.tag = tag;
	}
	@Override
	public final void write(int oneByte) {
		if (oneByte == '\n') {
			// Bytes are decoded with the platform default charset.
			String msg = new String(buffer.toByteArray());
			Log.v(tag, msg);
			// A fresh buffer starts the next line, so an empty line produces an empty log message.
			buffer = new ByteArrayOutputStream();
		} else {
			buffer.write(oneByte);
		}
	}
}
