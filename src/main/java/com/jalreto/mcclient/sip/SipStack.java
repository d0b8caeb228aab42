/*
 * Holds one connection to the registrar and builds every SIP message the client sends as text.
 * Requests go through the stack's transaction objects, and responses are written straight to the
 * channel the request came on. REGISTERs share a fixed Call-ID and From tag with a rising CSeq,
 * and carry digest credentials once a challenge is stored. One call dialog lives in invite, the
 * tags, remoteTarget and the route set: invite or takeIncomingInvite fills it, onInviteAccepted
 * completes an outgoing one, and clearDialog empties it. handleRequest answers incoming requests
 * and routes calls, messages and presence onward, and connect must succeed before anything is
 * sent.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.chat.ChatController;
import com.jalreto.mcclient.chat.InstantMessage;
import com.jalreto.mcclient.chat.PresenceManager;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.gov.nist.siplite.SipParameters;
import com.jalreto.stack.gov.nist.siplite.SipStackImpl;
import com.jalreto.stack.gov.nist.siplite.c.d;
import com.jalreto.stack.gov.nist.siplite.c_2;
import com.jalreto.stack.gov.nist.siplite.stack.MessageChannel;
import com.jalreto.stack.gov.nist.siplite.stack.MessageProcessor;
import com.jalreto.stack.gov.nist.siplite.stack.UdpMessageProcessor;

import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The client's SIP helper ("FmcSipStackHelper"): it holds the connection to the registrar and
 * sends the client's requests over it, with digest credentials once the server asked for them.
 */
public final class SipStack {

	private static final String TAG = "FmcSipStackHelper";

	/** Local UDP port the client listens on; the next free one is taken when it is in use. */
	private static final int LOCAL_SIP_PORT = 5060;

	private static final Random RANDOM = new Random();

	/** The registration headers of the last 200 OK to REGISTER, by name. */
	public final Hashtable<String, String> registrationHeaders = new Hashtable<String, String>();

	/** The registration state machine that uses this stack. */
	public RegStateMachine registrationStateMachine;

	/** The server's B2BUA version, -1 while unknown. */
	private int protocolVersion = -1;

	private SipStackImpl stack;

	private MessageProcessor processor;

	private MessageChannel channel;

	private String transport;

	private String registrarHost;

	private int registrarPort;

	private String localHost;

	private int localPort;

	/**
	 * Both are fixed for the life of the object, so every REGISTER shares one Call-ID and From tag
	 * and only the CSeq rises.
	 */
	private final String callId = random() + "@client";

	private final String fromTag = random();

	private int cseq;

	/** The last response received, for the credentials of the next request. */
	private d lastResponse;

	/** The last WWW-Authenticate challenge, null until the server sent one. */
	private String challenge;

	/**
	 * Reset to 0 with each new challenge and raised for each Authorization that uses qop.
	 */
	private int nonceCount;

	/** Answers the REGISTER requests; one for the whole login, so reasons are shown once. */
	private RegisterResponseListener registerListener;

	/**
	 * Masking with Long.MAX_VALUE clears the sign bit, so the hex text never has a minus sign; it
	 * has 1 to 16 digits.
	 */
	private static String random() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(final int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	/** Keeps the response for the credentials of the next request. */
	public void updateServerInfo(final d response) {
		lastResponse = response;
	}

	/** The server asked for credentials: keeps its challenge for the next requests. */
	public void onUnauthorized() {
		if (lastResponse != null) {
			challenge = lastResponse.getHeaderValue("WWW-Authenticate");
			nonceCount = 0;
		}
	}

	/** Returns the registrar in use as host:port. */
	String getRegistrar() {
		return registrarHost + ":" + registrarPort;
	}

	/**
	 * Opens the connection to the registrar over the bearer and the configured transport.
	 *
	 * @return whether the connection is up
	 */
	boolean connect(final SipParameters params) {
		final String registrar = AppSettings.getRegistrar();
		// Example: a registrar setting host:5070 gives host and port 5070; without a colon the
		// port comes from AppSettings.
		final int colon = registrar.lastIndexOf(':');
		registrarHost = colon < 0 ? registrar : registrar.substring(0, colon);
		registrarPort = colon < 0 ? AppSettings.getRegistrarPort()
				: Integer.parseInt(registrar.substring(colon + 1));
		transport = AppSettings.getTransport();
		try {
			final InetAddress address = InetAddress.getByName(registrarHost);
			stack = new SipStackImpl(params) {
				@Override
				protected void processRequest(final d request, final MessageChannel requestChannel) {
					handleRequest(request, requestChannel);
				}
			};
			stack.ipAddress = address.getHostAddress();
			stack.sourcePort = registrarPort;
			processor = stack.createMessageProcessor(transport, LOCAL_SIP_PORT);
			processor.startThreads();
			channel = processor.createMessageChannel(stack.ipAddress, registrarPort);
			// A missing channel, or a UDP processor without its socket, means the connection
			// failed.
			if (channel == null || processor instanceof UdpMessageProcessor
					&& ((UdpMessageProcessor) processor).getDatagramConnection() == null) {
				return false;
			}
			localPort = processor.getSourcePort();
			// Connecting a UDP socket sends nothing but makes the system pick the local address
			// that routes to the registrar; that address goes into Via, Contact and the SDP.
			final DatagramSocket probe = new DatagramSocket();
			probe.connect(new InetSocketAddress(address, registrarPort));
			localHost = probe.getLocalAddress().getHostAddress();
			probe.close();
			AppUtils.log(TAG, "connected to " + getRegistrar() + " over " + transport, LogLevel.INFO);
			return true;
		} catch (Exception e) {
			AppUtils.log(TAG, "cannot connect to " + getRegistrar(), e);
			return false;
		}
	}

	/** Closes the connection to the registrar. */
	void unregister(final RegStateMachine rsm) {
		// Once the channel is null, isStopped is true, and register and sendOutOfDialog fail and
		// report a timeout.
		if (processor != null) {
			processor.stop2();
		}
		processor = null;
		channel = null;
	}

	/**
	 * Sends a REGISTER, or with remove one that ends the registration. A request that cannot be
	 * sent counts as not answered.
	 */
	void register(final RegStateMachine rsm, final boolean remove) {
		if (registerListener == null || registerListener.getTarget() != rsm) {
			registerListener = new RegisterResponseListener(rsm, this);
		}
		try {
			final String user = AppSettings.getUsername();
			final String aor = "sip:" + user + "@" + AppSettings.getDomain();
			final String uri = "sip:" + AppSettings.getDomain();
			final d request = new d("REGISTER " + uri + " SIP/2.0");
			request.addHeader("Via", "SIP/2.0/" + transport + " " + localHost + ":" + localPort
					+ ";branch=z9hG4bK" + random() + ";rport");
			request.addHeader("Max-Forwards", "70");
			request.addHeader("From", "<" + aor + ">;tag=" + fromTag);
			request.addHeader("To", "<" + aor + ">");
			request.addHeader("Call-ID", callId);
			// Pre-increment: the first REGISTER has CSeq 1 and each later one is one higher, all
			// under the same Call-ID.
			request.addHeader("CSeq", ++cseq + " REGISTER");
			request.addHeader("Contact", "<sip:" + user + "@" + localHost + ":" + localPort
					+ ";transport=" + transport.toLowerCase() + ">");
			request.addHeader("Expires", remove ? "0" : String.valueOf(AppSettings.getRegistrationExpires()));
			// Once a challenge is stored, every REGISTER carries an Authorization, each with a
			// higher nonce count when qop is offered.
			if (challenge != null) {
				request.addHeader("Authorization", authorization("REGISTER", uri, user));
			}
			// Checked after the request is built, so a closed connection goes to the catch and on
			// to onRequestReceived.
			if (channel == null) {
				throw new java.io.IOException("not connected");
			}
			new b(stack, channel, request, registerListener).o();
		} catch (Exception e) {
			AppUtils.log(TAG, "REGISTER not sent", e);
			rsm.onRequestReceived();
		}
	}

	/** Builds the digest credentials (RFC 2617, MD5, qop auth where offered) for a request. */
	private String authorization(final String method, final String uri, final String user)
			throws Exception {
		final String realm = param("realm");
		final String nonce = param("nonce");
		final String qop = param("qop");
		final String opaque = param("opaque");
		// HA1 hashes user:realm:password and HA2 hashes method:uri, both as 32 lowercase hex
		// digits.
		final String ha1 = md5(user + ":" + realm + ":" + AppSettings.getPassword());
		final String ha2 = md5(method + ":" + uri);
		final StringBuilder value = new StringBuilder("Digest username=\"").append(user)
				.append("\", realm=\"").append(realm).append("\", nonce=\"").append(nonce)
				.append("\", uri=\"").append(uri).append("\", algorithm=MD5");
		// qop is matched with contains, so a list such as auth,auth-int selects auth.
		if (qop != null && qop.contains("auth")) {
			// Example: the first request after a challenge sends nc=00000001 and the second
			// 00000002.
			final String nc = String.format("%08x", ++nonceCount);
			final String cnonce = random();
			value.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce)
					.append("\", response=\"")
					.append(md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)).append('"');
		} else {
			// Without qop the response is the MD5 of HA1:nonce:HA2, with no nc or cnonce.
			value.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
		}
		if (opaque != null) {
			value.append(", opaque=\"").append(opaque).append('"');
		}
		return value.toString();
	}

	/** Returns a parameter of the challenge, without quotes, or null. */
	private String param(final String name) {
		// The word boundary keeps nonce from matching inside cnonce, and the match ignores case.
		// Example: in realm="r", qop=auth, the realm comes from group 2 as r, and qop comes from
		// group 1 as auth.
		final Matcher matcher = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|[^,\\s]+)")
				.matcher(challenge);
		if (!matcher.find()) {
			return null;
		}
		return matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
	}

	private static String md5(final String text) throws Exception {
		// BigInteger with sign 1 reads the digest as positive, and %032x pads it back to 32
		// digits, so a digest that starts with zero bytes keeps its leading zeros.
		final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	/** The INVITE of the call, sent or received; null without a call. */
	private d invite;

	/** The transaction of an outgoing INVITE, for CANCEL. */
	private b inviteClient;

	/** Whether the call came in. */
	private boolean incomingCall;

	/** Whether the INVITE of the call has had a final response. */
	private boolean inviteAnswered;

	/** The peer's tag, target and route set once the dialog is up. */
	private String remoteTag;

	private String remoteTarget;

	private final Vector<String> routeSet = new Vector<String>();

	/**
	 * The local tag of the call's dialog: the From tag of an outgoing call, or the To tag that
	 * respond adds for an incoming one.
	 */
	private String callTag;

	private int callCseq;

	/** Local port of the call's audio, offered in the SDP. */
	private int rtpPort;

	/** Version of the SDP origin, raised with every SDP built. */
	private int sdpVersion;

	/**
	 * Calls a number: sends an INVITE with an SDP offer. Its responses go to the call state
	 * machine.
	 */
	public void invite(final String number, final CallStateMachine machine) throws Exception {
		// Any earlier dialog is dropped first, so this INVITE starts a fresh one.
		clearDialog();
		// An unbound socket gets a free port from the system; the socket is closed and its port
		// number is offered as the audio port.
		final java.net.DatagramSocket probe = new java.net.DatagramSocket();
		rtpPort = probe.getLocalPort();
		probe.close();
		final String target = "sip:" + number + "@" + AppSettings.getDomain();
		// A null fromTag makes request draw a new callTag, and because invite is null it also
		// draws a new Call-ID.
		invite = request("INVITE", target, "<" + target + ">", null);
		invite.addHeader("Contact", contact());
		invite.addHeader("Content-Type", "application/sdp");
		invite.setBody(sdp("sendrecv"));
		inviteClient = new b(stack, channel, invite, new InviteResponseListener(machine));
		inviteClient.o();
	}

	/** Sends the INVITE again with credentials for the challenge of the response. */
	void inviteWithCredentials(final d challengeResponse, final InviteResponseListener listener) {
		final String proxyChallenge = challengeResponse.getHeaderValue("Proxy-Authenticate");
		// Proxy-Authenticate wins over WWW-Authenticate and decides the header name below; the
		// challenge field is shared, so later REGISTERs also build their Authorization from it.
		challenge = proxyChallenge != null ? proxyChallenge : challengeResponse.getHeaderValue("WWW-Authenticate");
		nonceCount = 0;
		try {
			// No fromTag is passed, so callTag is drawn anew and callCseq restarts at 1, while
			// invite is still set, so the first INVITE's Call-ID is kept.
			final d retry = request("INVITE", invite.getRequestUri(), invite.getHeaderValue("To"), null);
			retry.addHeader(proxyChallenge != null ? "Proxy-Authorization" : "Authorization",
					authorization("INVITE", invite.getRequestUri(), AppSettings.getUsername()));
			retry.addHeader("Contact", contact());
			retry.addHeader("Content-Type", "application/sdp");
			retry.setBody(invite.getBody());
			invite = retry;
			inviteClient = new b(stack, channel, invite, listener);
			inviteClient.o();
		} catch (Exception e) {
			AppUtils.log(TAG, "INVITE with credentials not sent", e);
		}
	}

	/** The peer accepted the INVITE: keeps its tag, target and route set for the dialog. */
	void onInviteAccepted(final d response) {
		inviteAnswered = true;
		remoteTag = response.getHeader("To").b_().e("tag");
		final com.jalreto.stack.gov.nist.siplite.b.p contactHeader = response.getHeader("Contact");
		// Without a Contact the INVITE's request URI serves as the remote target.
		remoteTarget = contactHeader == null ? invite.getRequestUri() : uriOf(contactHeader.aq);
		routeSet.clear();
		final Vector routes = response.getHeaders("Record-Route");
		// Record-Route is read backwards because the caller's route set is the reverse of the
		// order in the response.
		for (int i = routes.size() - 1; i >= 0; i--) {
			routeSet.addElement(((com.jalreto.stack.gov.nist.siplite.b.p) routes.elementAt(i)).c().toString());
		}
	}

	/** Cancels the outgoing INVITE that has no final response yet. */
	public void cancelCall() {
		if (invite == null || incomingCall || inviteAnswered) {
			return;
		}
		try {
			final d cancel = new d("CANCEL " + invite.getRequestUri() + " SIP/2.0");
			// The CANCEL reuses the INVITE's Via, From, To and Call-ID and the INVITE's CSeq
			// number with method CANCEL, so it matches the INVITE transaction; example: 2 INVITE
			// gives 2 CANCEL.
			cancel.addHeader("Via", invite.getHeaderValue("Via"));
			cancel.addHeader("Max-Forwards", "70");
			cancel.addHeader("From", invite.getHeaderValue("From"));
			cancel.addHeader("To", invite.getHeaderValue("To"));
			cancel.addHeader("Call-ID", invite.getHeaderValue("Call-ID"));
			cancel.addHeader("CSeq", invite.getHeaderValue("CSeq").trim().split(" ")[0] + " CANCEL");
			new b(stack, channel, cancel, new SipResponseListener("CANCEL")).o();
		} catch (Exception e) {
			AppUtils.log(TAG, "CANCEL not sent", e);
		}
	}

	/** Ends the call in progress with a BYE. */
	public void terminateCall() {
		sendInDialog("BYE", null, null, null, new SipResponseListener("BYE"));
		// The BYE is built before clearDialog, since sendInDialog needs invite and remoteTarget.
		clearDialog();
	}

	/** Forgets the call after the peer ended it. */
	static void clearCall() {
		SipService.getInstance().sipStack.clearDialog();
	}

	/** Forgets the call. */
	void clearDialog() {
		invite = null;
		inviteClient = null;
		incomingCall = false;
		inviteAnswered = false;
		remoteTag = null;
		remoteTarget = null;
		routeSet.clear();
	}

	/** Puts the call on hold, or takes it off hold, with a re-INVITE. */
	public void hold(final boolean hold) {
		// Each re-INVITE carries a new SDP with a higher version; sendonly holds the peer and
		// sendrecv resumes.
		sendInDialog("INVITE", null, "application/sdp", sdp(hold ? "sendonly" : "sendrecv"),
				hold ? new HoldResponseListener() : new UnholdResponseListener());
	}

	/** Answers the incoming call with the SDP answer and starts the audio. */
	public void answer() {
		if (invite == null || !incomingCall || inviteAnswered) {
			return;
		}
		try {
			final java.net.DatagramSocket probe = new java.net.DatagramSocket();
			rtpPort = probe.getLocalPort();
			probe.close();
			// The flag is set before the 200 is sent; handleRequest answers a repeated INVITE from
			// it with 200 and SDP instead of 180.
			inviteAnswered = true;
			respond(invite, inviteChannel, 200, sdp("sendrecv"));
			startMedia(invite.getBody());
		} catch (Exception e) {
			AppUtils.log(TAG, "call not answered", e);
		}
	}

	/** Rejects the incoming call as busy. */
	public void reject() {
		if (invite != null && incomingCall && !inviteAnswered) {
			inviteAnswered = true;
			respond(invite, inviteChannel, 486, null);
		}
		// The dialog is cleared even when nothing was sent because the call was already answered
		// or none was ringing.
		clearDialog();
	}

	/** Channel the incoming INVITE came on, for its responses. */
	private MessageChannel inviteChannel;

	/**
	 * Starts the call's audio towards the address of the peer's SDP.
	 */
	void startMedia(final String sdp) {
		// (?m) lets ^ match at each line start; only the first c= line and the first m=audio line
		// are used.
		final Matcher host = Pattern.compile("(?m)^c=IN IP4 (\\S+)").matcher(sdp);
		final Matcher media = Pattern.compile("(?m)^m=audio (\\d+) RTP/AVP ([\\d ]+)").matcher(sdp);
		if (!host.find() || !media.find()) {
			AppUtils.log(TAG, "no audio in SDP", LogLevel.WARNING);
			return;
		}
		// 97 is chosen only when iLBC is configured and the offer lists 97, and the spaces make
		// the match whole numbers. Example: 0 97 101 becomes " 0 97 101 ", which contains " 97 ";
		// otherwise payload type 0 is used.
		final int payloadType = AppSettings.isIlbcCodec() && (" " + media.group(2) + " ").contains(" 97 ") ? 97 : 0;
		final SipParameters params = stack.getStackConfig();
		SipService.getInstance().rtp.configure(rtpPort, host.group(1), Integer.parseInt(media.group(1)),
				payloadType, params instanceof c_2 ? (c_2) params : c_2.e());
		SipService.getInstance().rtp.startMedia();
	}

	/** Builds the SDP of the call's audio: G.711 µ-law or iLBC, and telephone events. */
	private String sdp(final String direction) {
		final boolean ilbc = AppSettings.isIlbcCodec();
		// The session id is the REGISTER CSeq at that moment, and the version rises with every SDP
		// built, so a hold or resume offer counts as changed. Example: the third SDP built while
		// cseq is 5 has o=- 5 3.
		return "v=0\r\no=- " + cseq + " " + ++sdpVersion + " IN IP4 " + localHost + "\r\ns=-\r\nc=IN IP4 " + localHost
				+ "\r\nt=0 0\r\nm=audio " + rtpPort + " RTP/AVP " + (ilbc ? "97" : "0") + " 101\r\n"
				+ (ilbc ? "a=rtpmap:97 iLBC/8000\r\na=fmtp:97 mode=30\r\na=ptime:30\r\n"
						: "a=rtpmap:0 PCMU/8000\r\na=ptime:20\r\n")
				+ "a=rtpmap:101 telephone-event/8000\r\na=fmtp:101 0-15\r\na=" + direction + "\r\n";
	}

	private String contact() {
		return "<sip:" + AppSettings.getUsername() + "@" + localHost + ":" + localPort + ";transport="
				+ transport.toLowerCase() + ">";
	}

	/** Returns the URI inside a name-addr, or the value itself. */
	private static String uriOf(final String address) {
		final int open = address.indexOf('<');
		// Example: <sip:a@h>;tag=x gives sip:a@h, and sip:a@h without an angle bracket is only
		// trimmed.
		return open < 0 ? address.trim() : address.substring(open + 1, address.indexOf('>', open));
	}

	/** Builds a request of a new transaction from this client. */
	private d request(final String method, final String uri, final String to, final String fromTag)
			throws Exception {
		// A null fromTag starts a new dialog with a new local tag and CSeq counting from 1; the
		// parameter hides the REGISTER field of the same name.
		if (fromTag == null) {
			callTag = random();
			callCseq = 0;
		}
		final d request = new d(method + " " + uri + " SIP/2.0");
		request.addHeader("Via", "SIP/2.0/" + transport + " " + localHost + ":" + localPort
				+ ";branch=z9hG4bK" + random() + ";rport");
		request.addHeader("Max-Forwards", "70");
		request.addHeader("From", "<sip:" + AppSettings.getUsername() + "@" + AppSettings.getDomain()
				+ ">;tag=" + (fromTag == null ? callTag : fromTag));
		request.addHeader("To", to);
		// A new Call-ID is drawn only when a dialog starts with no INVITE kept; otherwise the kept
		// INVITE's Call-ID is reused, as for the credential retry.
		request.addHeader("Call-ID", fromTag == null && invite == null ? random() + "@client"
				: invite.getHeaderValue("Call-ID"));
		request.addHeader("CSeq", ++callCseq + " " + method);
		return request;
	}

	/** Sends the response to a request on the channel it came on. */
	private void respond(final d request, final MessageChannel requestChannel, final int code, final String body) {
		try {
			final d response = new d("SIP/2.0 " + code + " " + com.jalreto.stack.gov.nist.siplite.c.e.a(code));
			// All Via headers are copied in order, so the response retraces the request's path.
			final Vector vias = request.getHeaders("Via");
			for (int i = 0; i < vias.size(); i++) {
				response.addHeader("Via", ((com.jalreto.stack.gov.nist.siplite.b.p) vias.elementAt(i)).c().toString());
			}
			response.addHeader("From", request.getHeaderValue("From"));
			final String to = request.getHeaderValue("To");
			// A To tag is added unless the request already had one or the code is 100, so every
			// response of the call carries callTag.
			response.addHeader("To", to.contains("tag=") || code == 100 ? to : to + ";tag=" + callTag);
			response.addHeader("Call-ID", request.getHeaderValue("Call-ID"));
			response.addHeader("CSeq", request.getHeaderValue("CSeq"));
			// Only a 2xx to an INVITE gets a Contact, which the peer uses as the dialog's target.
			if (code / 100 == 2 && "INVITE".equals(request.getMethod())) {
				response.addHeader("Contact", contact());
			}
			if (body != null) {
				response.addHeader("Content-Type", "application/sdp");
				response.setBody(body);
			}
			requestChannel.sendMessage(response.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			AppUtils.log(TAG, "response " + code + " not sent", e);
		}
	}

	/** Handles a request from the server. */
	private void handleRequest(final d request, final MessageChannel requestChannel) {
		final String method = request.getMethod();
		final SipService service = SipService.getInstance();
		final boolean inCall = invite != null
				&& invite.getHeaderValue("Call-ID").equals(request.getHeaderValue("Call-ID"));
		// A repeat of the call's own INVITE, with no To tag yet, gets 180 while ringing and 200
		// with SDP once answered.
		if ("INVITE".equals(method) && inCall && request.getHeader("To").b_().e("tag") == null) {
			respond(request, requestChannel, inviteAnswered ? 200 : 180, inviteAnswered ? sdp("sendrecv") : null);
		} else if ("INVITE".equals(method) && inCall) {
			respond(request, requestChannel, 200, sdp("sendrecv"));
			if (request.getBody() != null) {
				startMedia(request.getBody());
			}
		} else if ("INVITE".equals(method)) {
			// Without the service, or with both a call and a waiting call already present, a new
			// INVITE is refused as busy.
			if (service == null || invite != null && waitingInvite != null) {
				respond(request, requestChannel, 486, null);
				return;
			}
			final String from = request.getHeaderValue("From");
			// The user part comes from the sip or sips URI, and the whole From is passed when
			// there is none. The display name is read before the <, and a From with no < gives no
			// name.
			final Matcher user = Pattern.compile("sips?:([^@;>]+)").matcher(from);
			final Matcher name = Pattern.compile("^\\s*\"?([^\"<]*?)\"?\\s*<").matcher(from);
			// With a call up, the new INVITE rings as call waiting and is kept with its channel
			// until acceptWaitingCall, rejectWaitingCall or its CANCEL.
			if (invite != null) {
				respond(request, requestChannel, 180, null);
				waitingInvite = request;
				waitingChannel = requestChannel;
				service.onCallWaiting(user.find() ? user.group(1) : from, name.find() ? name.group(1) : null);
				return;
			}
			// The dialog is taken before the 180, so respond puts the new callTag into the To of
			// the 180.
			takeIncomingInvite(request, requestChannel);
			respond(request, requestChannel, 180, null);
			service.onIncomingCall(user.find() ? user.group(1) : from, name.find() ? name.group(1) : null);
		} else if ("ACK".equals(method)) {
			return;
		} else if ("CANCEL".equals(method) && waitingInvite != null
				&& waitingInvite.getHeaderValue("Call-ID").equals(request.getHeaderValue("Call-ID"))) {
			respond(request, requestChannel, 200, null);
			respond(waitingInvite, waitingChannel, 487, null);
			waitingInvite = null;
			service.onCallWaitingEnded();
		} else if ("CANCEL".equals(method)) {
			respond(request, requestChannel, 200, null);
			// Every CANCEL gets 200; the call ends only when the CANCEL is for the current
			// incoming call that is still ringing.
			if (inCall && incomingCall && !inviteAnswered) {
				inviteAnswered = true;
				respond(invite, inviteChannel, 487, null);
				clearDialog();
				service.callStateMachine.onPeerCancelled();
			}
		} else if ("BYE".equals(method)) {
			respond(request, requestChannel, inCall ? 200 : 481, null);
			if (inCall) {
				service.callStateMachine.onPeerHungupCall();
			}
		} else if ("MESSAGE".equals(method) || "NOTIFY".equals(method) && isPresenceEvent(request)) {
			respond(request, requestChannel, 200, null);
			receiveInstantMessageOrPresence(request);
		} else if ("NOTIFY".equals(method) && request.getBody() != null
				&& request.getBody().contains("<SignalingState")) {
			respond(request, requestChannel, 200, null);
			service.onSignalingState(request.getBody());
		} else if ("OPTIONS".equals(method) || "INFO".equals(method) || "NOTIFY".equals(method)) {
			respond(request, requestChannel, 200, null);
		} else {
			respond(request, requestChannel, 501, null);
		}
	}

	/**
	 * Transfers the call to a number: sends a REFER in the call's dialog. Once the server accepted
	 * it, the call is ended.
	 */
	public void refer(final String number) {
		// sendInDialog splits the Refer-To text at its first colon into the header name and value.
		sendInDialog("REFER", "Refer-To: <sip:" + number + "@" + AppSettings.getDomain() + ">", null, null,
				new com.jalreto.stack.a.a.a.a.c() {
					@Override
					public void a(final b response) {
						// A j() in the 200 range ends the call, 300 and up is only logged, and
						// lower values are ignored.
						if (response.j() / 100 == 2) {
							SipService.getInstance().endCall();
						} else if (response.j() >= 300) {
							AppUtils.log(TAG, "transfer refused: " + response.j(), LogLevel.WARNING);
						}
					}
				});
	}

	/**
	 * Sends a DTMF key as SIP INFO in the call's dialog.
	 *
	 * @return false without a call
	 */
	public boolean sendDtmfInfo(final char key) {
		if (invite == null || remoteTarget == null) {
			return false;
		}
		// The key goes into a dtmf-relay body as Signal and Duration lines, and the answer goes to
		// an InfoMethod.
		sendInDialog("INFO", null, "application/dtmf-relay", "Signal=" + key + "\r\nDuration=160\r\n",
				new InfoMethod());
		return true;
	}

	/**
	 * Sends a request, with an extra header and a body of the type when given, in the call's
	 * dialog; every request but a BYE carries the Contact. Nothing happens without a dialog.
	 */
	private void sendInDialog(final String method, final String header, final String contentType,
			final String body, final com.jalreto.stack.a.a.a.a.c listener) {
		if (invite == null || remoteTarget == null) {
			return;
		}
		try {
			// The INVITE's From and To swap roles by direction: for an incoming call the local
			// side is its To.
			final String local = incomingCall ? invite.getHeaderValue("To") : invite.getHeaderValue("From");
			final String remote = incomingCall ? invite.getHeaderValue("From") : invite.getHeaderValue("To");
			final d request = new d(method + " " + remoteTarget + " SIP/2.0");
			request.addHeader("Via", "SIP/2.0/" + transport + " " + localHost + ":" + localPort
					+ ";branch=z9hG4bK" + random() + ";rport");
			request.addHeader("Max-Forwards", "70");
			for (int i = 0; i < routeSet.size(); i++) {
				request.addHeader("Route", routeSet.elementAt(i));
			}
			// Any tag in the INVITE's header is replaced by the dialog's own. Example:
			// <sip:a@h>;tag=x becomes <sip:a@h>;tag= followed by callTag.
			request.addHeader("From", local.replaceFirst("(?i);\\s*tag\\s*=[^;]*", "") + ";tag=" + callTag);
			request.addHeader("To", remote.replaceFirst("(?i);\\s*tag\\s*=[^;]*", "") + ";tag=" + remoteTag);
			request.addHeader("Call-ID", invite.getHeaderValue("Call-ID"));
			// callCseq is shared by all in-dialog requests of the call, so each gets the next
			// number.
			request.addHeader("CSeq", ++callCseq + " " + method);
			if (!"BYE".equals(method)) {
				request.addHeader("Contact", contact());
			}
			if (header != null) {
				// Example: Refer-To: <sip:100@d> adds the header Refer-To with value <sip:100@d>;
				// the value may hold more colons.
				request.addHeader(header.substring(0, header.indexOf(':')), header.substring(header.indexOf(':') + 1).trim());
			}
			if (body != null) {
				request.addHeader("Content-Type", contentType);
				request.setBody(body);
			}
			new b(stack, channel, request, listener).o();
		} catch (Exception e) {
			AppUtils.log(TAG, method + " not sent", e);
		}
	}

	/** Lifetime asked for in a presence SUBSCRIBE, in seconds. */
	private static final int SUBSCRIBE_EXPIRES = 8 * 60 * 60;

	/** Sends an instant message (MESSAGE, plain text) to a user, number or SIP URI. */
	public void sendMessage(final RegStateMachine rsm, final MessageMethod listener, final String uri,
			final String text) {
		sendOutOfDialog("MESSAGE", uri, "text/plain;charset=UTF-8", text, listener);
	}

	/** Same as sendPublish. */
	public void publishPresence(final RegStateMachine rsm, final PresenceInfo info, final String openClosed,
			final String activity, final String note, final String uri, final boolean remove) {
		sendPublish(rsm, info, openClosed, activity, note, uri, remove);
	}

	/**
	 * Publishes the own presence (PUBLISH, PIDF): basic status open or closed, an activity
	 * (away, dnd, xa; unknown for none) and a note. It lasts as long as the info says, or with
	 * remove ends the publication. A null uri is the own address.
	 */
	public void sendPublish(final RegStateMachine rsm, final PresenceInfo info, final String openClosed,
			final String activity, final String note, final String uri, final boolean remove) {
		final String entity = sipUri(uri != null ? uri : AppSettings.getUsername());
		final String pidf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<presence xmlns=\"urn:ietf:params:xml:ns:pidf\" xmlns:dm=\"urn:ietf:params:xml:ns:pidf:data-model\""
				+ " xmlns:rpid=\"urn:ietf:params:xml:ns:pidf:rpid\" entity=\"" + entity + "\">"
				+ "<tuple id=\"t1\"><status><basic>" + openClosed + "</basic></status><note>" + escapeXml(note) + "</note></tuple>"
				+ ("unknown".equals(activity) ? "" : "<dm:person id=\"p1\"><rpid:activities><rpid:" + activity
						+ "/></rpid:activities></dm:person>")
				+ "</presence>";
		// With remove the Expires header is 0, while info keeps its own lifetime, and that
		// lifetime is what it reports from.
		sendOutOfDialog("PUBLISH", entity, "application/pidf+xml", pidf, info, "Event", "presence", "Expires",
				String.valueOf(remove ? 0 : info.getExpires()));
	}

	/** Returns the text with the characters that XML content reserves written as entities. */
	private static String escapeXml(final String text) {
		// & is replaced first so the & of the entities added later is not escaped again. Quotes
		// are left alone, which element content allows, and a null note becomes the text null.
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Same as sendSubscribe. */
	public void subscribe(final RegStateMachine rsm, final SipRequest listener, final String uri) {
		sendSubscribe(rsm, listener, uri);
	}

	/** Subscribes to the presence of a user, number or SIP URI (SUBSCRIBE, Event presence). */
	public void sendSubscribe(final RegStateMachine rsm, final SipRequest listener, final String uri) {
		// Each SUBSCRIBE gets its own Call-ID and tag from sendOutOfDialog, so a renewal starts a
		// new subscription; the lifetime asked for is 28800 s.
		sendOutOfDialog("SUBSCRIBE", uri, null, null, listener, "Event", "presence", "Accept",
				"application/pidf+xml", "Expires", String.valueOf(SUBSCRIBE_EXPIRES));
	}

	/** Whether there is no connection to the registrar to send on. */
	public boolean isStopped() {
		return processor == null || channel == null;
	}

	/** Returns the SIP URI of a SIP URI, an address user@host, or a user or number at the domain. */
	private static String sipUri(final String address) {
		// Example: 100 gives sip:100@ followed by the domain, a@h gives sip:a@h, and sips:a@h is
		// kept as it is.
		if (address.startsWith("sip:") || address.startsWith("sips:")) {
			return address;
		}
		return "sip:" + (address.indexOf('@') < 0 ? address + "@" + AppSettings.getDomain() : address);
	}

	/**
	 * Sends a request of its own transaction and dialog; headers are given as name, value, ...
	 * A request that cannot be sent counts as not answered.
	 */
	private void sendOutOfDialog(final String method, final String uri, final String contentType, final String body,
			final SipResponseListener listener, final String... headers) {
		final String target = sipUri(uri);
		// Built before the try, so the catch can hand the same request to onTimeout.
		final d request = new d(method + " " + target + " SIP/2.0");
		try {
			request.addHeader("Via", "SIP/2.0/" + transport + " " + localHost + ":" + localPort
					+ ";branch=z9hG4bK" + random() + ";rport");
			request.addHeader("Max-Forwards", "70");
			request.addHeader("From", "<" + sipUri(AppSettings.getUsername()) + ">;tag=" + random());
			request.addHeader("To", "<" + target + ">");
			request.addHeader("Call-ID", random() + "@client");
			// CSeq 1, a new Call-ID and a new From tag every time, so no two of these requests
			// share a dialog.
			request.addHeader("CSeq", "1 " + method);
			request.addHeader("Contact", contact());
			// Pairs are added in order, and a last name without a value is dropped.
			for (int i = 0; i + 1 < headers.length; i += 2) {
				request.addHeader(headers[i], headers[i + 1]);
			}
			if (body != null) {
				request.addHeader("Content-Type", contentType);
				request.setBody(body);
			}
			if (channel == null) {
				throw new java.io.IOException("not connected");
			}
			new b(stack, channel, request, listener).o();
		} catch (Exception e) {
			AppUtils.log(TAG, method + " not sent", e);
			// A request that cannot be sent reaches the listener as a timeout, so listeners such
			// as PresenceInfo have a single failure path.
			listener.onTimeout(new com.jalreto.stack.gov.nist.siplite.aa(request));
		}
	}

	private static boolean isPresenceEvent(final d request) {
		final String event = request.getHeaderValue("Event");
		// Example: an Event of Presence;id=7 matches after trimming and lower-casing, and a
		// missing Event does not.
		return event != null && event.trim().toLowerCase().startsWith("presence");
	}

	/**
	 * Hands an incoming MESSAGE to the chat, or the state in the PIDF of a presence NOTIFY to the
	 * presence manager; the sender is given as user@host.
	 */
	private void receiveInstantMessageOrPresence(final d request) {
		// Example: <sip:100@host;transport=udp>;tag=x becomes 100@host.
		final String from = uriOf(request.getHeaderValue("From")).replaceFirst("^sips?:", "").split(";")[0];
		if ("MESSAGE".equals(request.getMethod())) {
			ChatController.handleInstantMessageEvent(new InstantMessage(from, null, request.getBody()));
			return;
		}
		final String pidf = request.getBody() == null ? "" : request.getBody();
		final Matcher basic = Pattern.compile("<(?:\\w+:)?basic>\\s*(\\w+)").matcher(pidf);
		final Matcher activity = Pattern.compile("<(?:\\w+:)?activities>\\s*<(?:\\w+:)?(away|dnd|xa)\\b").matcher(pidf);
		// States: 0 with no basic status or no body, 5 for anything but open, 1 for open without
		// an activity, and 2, 3 and 4 for away, dnd and xa; only the first activity counts.
		final int state;
		if (!basic.find()) {
			state = 0;
		} else if (!"open".equalsIgnoreCase(basic.group(1))) {
			state = 5;
		} else if (!activity.find()) {
			state = 1;
		} else {
			state = "away".equals(activity.group(1)) ? 2 : "dnd".equals(activity.group(1)) ? 3 : 4;
		}
		PresenceManager.onPresenceStateReceived2(from, state);
	}

	/** A second incoming INVITE that rings while the call is up (call waiting); null without one. */
	private d waitingInvite;

	/** Channel the waiting INVITE came on, for its responses. */
	private MessageChannel waitingChannel;

	/** Makes an incoming INVITE the call: keeps the peer's tag, target and route set for the dialog. */
	private void takeIncomingInvite(final d request, final MessageChannel requestChannel) {
		// The previous dialog is dropped, but not waitingInvite, which the callers handle
		// themselves.
		clearDialog();
		invite = request;
		inviteChannel = requestChannel;
		incomingCall = true;
		callTag = random();
		callCseq = 0;
		// The peer's tag is the From tag of its INVITE. Without a Contact remoteTarget stays null,
		// so sendInDialog and sendDtmfInfo do nothing for this call.
		remoteTag = request.getHeader("From").b_().e("tag");
		final com.jalreto.stack.gov.nist.siplite.b.p contactHeader = request.getHeader("Contact");
		remoteTarget = contactHeader == null ? null : uriOf(contactHeader.aq);
		final Vector routes = request.getHeaders("Record-Route");
		// Record-Route is kept in its received order, the route set rule for the called side.
		for (int i = 0; i < routes.size(); i++) {
			routeSet.addElement(((com.jalreto.stack.gov.nist.siplite.b.p) routes.elementAt(i)).c().toString());
		}
	}

	/** Whether a second call waits to be answered or refused. */
	public boolean hasWaitingCall() {
		return waitingInvite != null;
	}

	/** Takes the waiting call: the call in progress ends with a BYE and the waiting one is answered. */
	public void acceptWaitingCall() {
		if (waitingInvite == null) {
			return;
		}
		// The waiting INVITE's 180 carried the old call's callTag, so that tag is saved and
		// restored after takeIncomingInvite draws a new one, which keeps the 200's To tag equal to
		// the 180's.
		final String waitingTag = callTag;
		// The BYE must go out before takeIncomingInvite replaces the dialog it is sent in.
		terminateCall();
		takeIncomingInvite(waitingInvite, waitingChannel);
		callTag = waitingTag;
		waitingInvite = null;
		answer();
	}

	/** Refuses the waiting call as busy; the call in progress goes on. */
	public void rejectWaitingCall() {
		if (waitingInvite != null) {
			respond(waitingInvite, waitingChannel, 486, null);
			waitingInvite = null;
		}
	}

	/**
	 * Tells the server the number a call-through is for (NOTIFY where the server takes it, else
	 * INFO), before the phone calls the call-through number.
	 */
	public void sendCallThroughNotify(final String number, final CallThroughNotifyResponseListener listener) {
		// The listener supplies the method name, so it decides between NOTIFY and INFO; the number
		// goes to the domain as a plain-text body.
		sendOutOfDialog(listener.getRequestName(), "sip:" + AppSettings.getDomain(), "text/plain", number, listener,
				"Event", "call-through");
	}

	/** Whether the server takes NOTIFY requests from the client; it takes INFO otherwise. */
	public boolean isNotifySupported() {
		return SipService.getInstance().mediaSession.supportsNotify();
	}

	/**
	 * Tells the SIP server the state of the phone's GSM line: a NOTIFY to the own address with the
	 * state (active, ongoing or inactive) as its plain-text body.
	 */
	public void sendGsmLineNotify(final RegStateMachine rsm, final SipResponseListener listener, final String state) {
		// Sent outside any dialog with its own Call-ID, carrying Event gsm-line-state and
		// Subscription-State active.
		sendOutOfDialog("NOTIFY", AppSettings.getUsername(), "text/plain", state, listener, "Event", "gsm-line-state",
				"Subscription-State", "active");
	}
}
