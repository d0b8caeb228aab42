// Stand-in for the SIP stack's TCP and TLS message processor (gov.nist siplite stack), relocated.
package com.jalreto.stack.gov.nist.siplite.stack;

import com.jalreto.io.api.net.connection.SocketStreamConnection;
import com.jalreto.platform.api.io.connection.Connector;
import com.jalreto.stack.gov.nist.core.DebugLog;
import com.jalreto.stack.gov.nist.core.HostPort;
import com.jalreto.stack.gov.nist.siplite.SipStackImpl;
import com.jalreto.stack.gov.nist.siplite.c.d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One TCP or TLS connection to the proxy: sends messages on it and reads the messages that come
 * back, each framed by its Content-Length.
 */
public class StreamMessageProcessor extends MessageProcessor implements Runnable {

	private final SipStack sipStack;
	private final boolean secure;
	private SocketStreamConnection connection;
	private OutputStream out;
	private MessageChannel channel;
	private int localPort;

	StreamMessageProcessor(SipStack sipStack, boolean secure) {
		this.sipStack = sipStack;
		this.secure = secure;
		this.stackConfig = ((SipStackImpl) sipStack).getStackConfig();
	}

	/** Connects to the proxy; the connection stays closed when that fails. */
	public void startThreads() {
		ipAddress = sipStack.ipAddress;
		port = sipStack.sourcePort;
		getDefaultPort2();
		try {
			connection = (SocketStreamConnection) Connector.open((secure ? "ssl://" : "socket://")
					+ ipAddress + ":" + port + stackConfig.getConnectionSuffix());
			out = connection.openOutputStream();
			localPort = connection.getLocalPort();
			channel = new MessageChannel() {
				public void sendMessage(byte[] message) throws IOException {
					synchronized (StreamMessageProcessor.this) {
						if (out == null)
							throw new IOException("Connection closed");
						out.write(message);
						out.flush();
					}
				}
			};
			Thread reader = new Thread(this, "SipStreamReader");
			reader.setDaemon(true);
			reader.start();
		} catch (IOException e) {
			if (DebugLog.enabled)
				DebugLog.log(3, "Cannot connect to " + ipAddress + ":" + port + ": " + e);
			connection = null;
		}
	}

	public void run() {
		try {
			InputStream in = connection.openInputStream();
			while (!sipStack.toExit) {
				String text = readMessage(in);
				if (text == null)
					break;
				receivedCount++;
				try {
					sipStack.processMessage(d.parse(text), channel);
				} catch (Exception e) {
					if (DebugLog.enabled)
						DebugLog.log(2, "Message dropped: " + e);
				}
			}
		} catch (IOException e) {
			if (DebugLog.enabled)
				DebugLog.log(1, "Connection ended: " + e);
		}
		stop2();
	}

	/** Reads one message: the header part up to an empty line, then Content-Length bytes. */
	private static String readMessage(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		int crlf = 0;
		while (crlf < 4 && (c = in.read()) >= 0) {
			if (head.size() == 0 && (c == '\r' || c == '\n'))
				continue;
			head.write(c);
			crlf = (c == '\r' && crlf % 2 == 0) || (c == '\n' && crlf % 2 == 1) ? crlf + 1 : 0;
		}
		if (crlf < 4)
			return null;
		String text = head.toString("UTF-8");
		int length = 0;
		for (String line : text.split("\r\n")) {
			int colon = line.indexOf(':');
			String name = colon < 0 ? "" : line.substring(0, colon).trim();
			if (name.equalsIgnoreCase("Content-Length") || name.equals("l"))
				length = Integer.parseInt(line.substring(colon + 1).trim());
		}
		byte[] body = new byte[length];
		for (int n = 0; n < length;) {
			int r = in.read(body, n, length - n);
			if (r < 0)
				return null;
			n += r;
		}
		return text + new String(body, "UTF-8");
	}

	/**
	 * The host and port are ignored in this stub: both overloads return the one channel of the
	 * connection that startThreads opened to the proxy, which is null before startThreads runs or
	 * after a failed connect. NIST's TCP message processor instead makes or reuses a channel to
	 * the given host and port.
	 */
	public MessageChannel createMessageChannel(HostPort hostPort) {
		return channel;
	}

	public MessageChannel createMessageChannel(String host, int port) {
		return channel;
	}

	public String getTransport() {
		return secure ? "tls" : "tcp";
	}

	public int getSourcePort() {
		return localPort;
	}

	public SipStack getSipStack() {
		return sipStack;
	}

	public synchronized void stop2() {
		try {
			if (connection != null)
				connection.close();
		} catch (IOException e) {
		}
		out = null;
	}

	public int getDefaultPort() {
		return secure ? 5061 : 5060;
	}

	public boolean isSecure() {
		return secure;
	}

	public boolean hasReceivedMessages() {
		return receivedCount > 0;
	}
}
