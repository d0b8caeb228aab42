// Stand-in for the SIP stack's UDP message channel (gov.nist siplite stack), relocated.
package com.jalreto.stack.gov.nist.siplite.stack;

import com.jalreto.android.net.DatagramConnection;
import com.jalreto.platform.core.api.io.Datagram;
import com.jalreto.stack.gov.nist.a.m;
import com.jalreto.stack.gov.nist.core.DebugLog;
import com.jalreto.stack.gov.nist.siplite.c.d;

import java.io.IOException;

/**
 * Sends messages over the processor's datagram connection, which is connected to the peer, and
 * parses received datagrams.
 */
public class UdpMessageChannel extends MessageChannel {

	private final UdpMessageProcessor processor;

	/**
	 * The channel for outgoing messages.
	 */
	public UdpMessageChannel(String ipAddress, int port, SipStack sipStack,
			UdpMessageProcessor processor) {
		// In this stub ipAddress, port and sipStack are ignored, and sendMessage uses the
		// processor's connected datagram connection. NIST's UDP message channel keeps the peer
		// address and port it is given.
		this.processor = processor;
	}

	/**
	 * Parses one received datagram and hands it to the stack.
	 */
	public UdpMessageChannel(Datagram datagram, SipStack sipStack, UdpMessageProcessor processor) {
		this.processor = processor;
		try {
			String text = new String(datagram.getData(), 0, datagram.getLength(), "UTF-8");
			sipStack.processMessage(d.parse(text), this);
		} catch (IOException e) {
			if (DebugLog.enabled)
				DebugLog.log(4, "Cannot read datagram: " + e);
		} catch (m e) {
			if (DebugLog.enabled)
				DebugLog.log(2, "Datagram dropped: " + e.getMessage());
		} catch (RuntimeException e) {
			if (DebugLog.enabled)
				DebugLog.log(4, "Error handling datagram: " + e);
		}
	}

	public void sendMessage(byte[] message) throws IOException {
		DatagramConnection connection = processor.getDatagramConnection();
		if (connection == null)
			throw new IOException("No datagram connection");
		connection.send(connection.newDatagram(message, message.length));
	}
}
