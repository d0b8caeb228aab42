// Stand-in for the SIP client API's client connection (JSR-180 style SipClientConnection),
// renamed: one outgoing request and the response received for it.
package com.jalreto.stack.a.a.a.a;

import com.jalreto.stack.gov.nist.a.m;
import com.jalreto.stack.gov.nist.siplite.b.p;
import com.jalreto.stack.gov.nist.siplite.c.d;
import com.jalreto.stack.gov.nist.siplite.stack.MessageChannel;
import com.jalreto.stack.gov.nist.siplite.stack.SipStack;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Sends a request, holds the last response received for it, and builds and sends the ACK of a
 * 2xx response to an INVITE.
 */
public class b {

	/** RFC 3261 timer T1 and T2 in ms; a request not answered in 64*T1 times out. */
	private static final long T1 = 500, T2 = 4000;

	private static final Timer TIMER = new Timer("SipTransactions", true);

	private final SipStack stack;
	private final MessageChannel channel;
	private final d request;
	private final c listener;
	private d response;
	private d ack;
	private TimerTask retransmit;
	private TimerTask timeout;
	private boolean timedOut;

	/**
	 * @param stack the stack that matches responses to this connection
	 * @param channel the channel to send on
	 * @param request the request; its top Via has a branch
	 * @param listener told of each response, or null
	 */
	public b(SipStack stack, MessageChannel channel, d request, c listener) {
		this.stack = stack;
		this.channel = channel;
		this.request = request;
		this.listener = listener;
	}

	/** Takes a received response and tells the listener. */
	public void responseReceived(d response) {
		synchronized (this) {
			this.response = response;
			if (retransmit != null)
				retransmit.cancel();
			if (timeout != null && (response.getStatusCode() >= 200 || "INVITE".equals(request.getMethod())))
				timeout.cancel();
		}
		if (response.getStatusCode() >= 300 && "INVITE".equals(request.getMethod()))
			ackFailure(response);
		if (listener != null)
			listener.a(this);
	}

	/** Returns true when a response has been received. */
	public synchronized boolean d() throws IOException {
		return response != null;
	}

	/** Returns the status code of the response, or 0 when none has come. */
	public synchronized int j() {
		return response == null ? 0 : response.getStatusCode();
	}

	/** Returns the value of the first response header of that name, or null. */
	public synchronized String e(String name) {
		return response == null ? null : response.getHeaderValue(name);
	}

	/** Returns the first response header of that name, or null. */
	public synchronized p f(String name) {
		return response == null ? null : response.getHeader(name);
	}

	/** Returns the response, or null. */
	public synchronized d p() {
		return response;
	}

	/**
	 * Builds the ACK of the 2xx response: sent to the response's Contact along its Record-Route,
	 * in a new transaction.
	 */
	public synchronized void a() throws m {
		if (response == null || response.getStatusCode() / 100 != 2)
			throw new m("No 2xx response to acknowledge");
		p contact = response.getHeader("Contact");
		String target = contact == null ? request.getRequestUri()
				: com.jalreto.stack.gov.nist.siplite.a.b.a(contact.aq).i().toString();
		d msg = new d("ACK " + target + " SIP/2.0");
		p via = request.getHeader("Via");
		msg.addHeader("Via", via.aq + ";branch=z9hG4bK" + Long.toHexString(System.nanoTime()));
		msg.addHeader("Max-Forwards", "70");
		Vector routes = response.getHeaders("Record-Route");
		for (int i = routes.size() - 1; i >= 0; i--)
			msg.addHeader("Route", ((p) routes.elementAt(i)).c().toString());
		msg.addHeader("From", request.getHeaderValue("From"));
		msg.addHeader("To", response.getHeaderValue("To"));
		msg.addHeader("Call-ID", request.getHeaderValue("Call-ID"));
		String cseq = request.getHeaderValue("CSeq").trim();
		msg.addHeader("CSeq", cseq.substring(0, cseq.indexOf(' ')) + " ACK");
		ack = msg;
	}

	/** Acknowledges a failure response to the INVITE, in the INVITE's transaction. */
	private void ackFailure(d response) {
		try {
			String uri = request.getRequestUri();
			d msg = new d("ACK " + uri + " SIP/2.0");
			msg.addHeader("Via", request.getHeaderValue("Via"));
			msg.addHeader("Max-Forwards", "70");
			msg.addHeader("From", request.getHeaderValue("From"));
			msg.addHeader("To", response.getHeaderValue("To"));
			msg.addHeader("Call-ID", request.getHeaderValue("Call-ID"));
			String cseq = request.getHeaderValue("CSeq").trim();
			msg.addHeader("CSeq", cseq.substring(0, cseq.indexOf(' ')) + " ACK");
			channel.sendMessage(msg.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			// the peer sends the response again and it is acknowledged then
		}
	}

	/** Returns the ACK built by a(), or null. */
	public synchronized d e() {
		return ack;
	}

	/**
	 * Sends the ACK built by a(), or else the request, after which its responses come to this
	 * connection.
	 */
	public void o() throws IOException {
		d msg;
		synchronized (this) {
			msg = ack != null ? ack : request;
		}
		final byte[] bytes = msg.toString().getBytes("UTF-8");
		if (msg == request) {
			stack.addClient(request.getBranch(), request.getMethod(), this);
			startTimers(bytes);
		}
		channel.sendMessage(bytes);
	}

	/**
	 * Over UDP the request is sent again after T1, 2*T1, ... (at most T2 apart) until a response
	 * comes; without a final response after 64*T1 the listener is told of the timeout.
	 */
	private synchronized void startTimers(final byte[] bytes) {
		if (channel instanceof com.jalreto.stack.gov.nist.siplite.stack.UdpMessageChannel)
			scheduleRetransmit(bytes, T1);
		timeout = new TimerTask() {
			public void run() {
				synchronized (b.this) {
					timedOut = true;
					if (retransmit != null)
						retransmit.cancel();
				}
				stack.removeClient(request.getBranch(), request.getMethod());
				try {
					if (listener instanceof com.jalreto.stack.a.a.a.a.d)
						((com.jalreto.stack.a.a.a.a.d) listener).a(new com.jalreto.stack.gov.nist.siplite.aa(b.this));
				} catch (RuntimeException e) {
					com.jalreto.stack.gov.nist.core.DebugLog.log(4, "Timeout listener failed: " + e);
				}
			}
		};
		TIMER.schedule(timeout, 64 * T1);
	}

	private synchronized void scheduleRetransmit(final byte[] bytes, final long interval) {
		if (response != null || timedOut)
			return;
		retransmit = new TimerTask() {
			public void run() {
				try {
					channel.sendMessage(bytes);
					scheduleRetransmit(bytes, Math.min(interval * 2, T2));
				} catch (Exception e) {
					// the connection is gone; the timeout reports it
				}
			}
		};
		TIMER.schedule(retransmit, interval);
	}
}
