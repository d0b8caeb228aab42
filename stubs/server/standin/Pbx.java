// Stand-in for the SIP server (PBX) the app talks to: registrar with digest checks, stateful proxy,
// presence, and the test extensions "echo" and "ring", over UDP, TCP and TLS on 127.0.0.1 only.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A small PBX for tests. Users register with an MD5 digest; INVITE and MESSAGE to a registered user are
 * proxied (Record-Route, so the dialog stays on the PBX); "echo" answers calls and echoes RTP and answers a
 * MESSAGE with the same text; "ring" rings until cancelled; PUBLISH/SUBSCRIBE keep presence. Every request
 * received is logged.
 */
public final class Pbx {
	/** The digest realm. */
	public static final String REALM = "standin";
	private static final InetAddress LOCAL = loopback();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Pattern DIGEST_PARAM = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s,]+))");
	private static final Pattern CONTENT_LENGTH = Pattern.compile("(?im)^(?:content-length|l)\\s*:\\s*(\\d+)");

	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Boolean> dnd = new HashMap<>();
	private final Map<String, String> forwarding = new HashMap<>();
	private final Map<String, Binding> bindings = new HashMap<>();
	private final Set<String> nonces = new HashSet<>();
	/** Server transactions by top Via branch and method, to answer retransmissions and CANCEL. */
	private final Map<String, ServerTx> serverTx = new HashMap<>();
	/** Proxied requests by the branch the PBX put on them. */
	private final Map<String, ServerTx> forwarded = new HashMap<>();
	/** The PBX's own requests by branch: where their responses go. */
	private final Map<String, Consumer<SipMessage>> clientTx = new HashMap<>();
	/** Dialogs of the PBX's own extensions by Call-ID. */
	private final Map<String, Call> dialogs = new HashMap<>();
	private final List<Call> calls = new ArrayList<>();
	private final Map<String, String> presence = new HashMap<>();
	/** The PBX's test extensions: number to kind ("echo" or "ring"). */
	private final Map<String, String> extensions = new HashMap<>(Map.of("echo", "echo", "ring", "ring"));
	private final List<Subscription> subscriptions = new ArrayList<>();
	private final List<SipMessage> log = new ArrayList<>();
	private final List<Closeable> open = new CopyOnWriteArrayList<>();
	private String registrarHeader = "127.0.0.1";
	private boolean forceConfigDownload;
	private String userAgent = versionPrefix() + " 608";
	private DatagramSocket udp;
	private ServerSocket tcp;
	private ServerSocket tls;
	private volatile boolean running;
	private int sdpVersion;

	/** One registered contact and the connection (or UDP peer) it registered from. */
	private record Binding(String contact, Flow flow, long expiresAt) {
	}

	// ---------------------------------------------------------------- set-up and settings

	/** Adds a user (extension number) who may register with {@code password}. */
	public synchronized void addUser(String user, String password) {
		passwords.put(user, password);
	}

	/** Adds a number for a test extension of this kind: "echo" (answers, echoes RTP and MESSAGE) or "ring" (rings until cancelled). */
	public synchronized void addExtension(String number, String kind) {
		extensions.put(number, kind);
	}

	/** Value of {@code X-Jalreto-Registrar} in the 200 to REGISTER (space-separated registrars); null leaves it out. */
	public synchronized void setRegistrarHeader(String value) {
		registrarHeader = value;
	}

	/** Returns the prefix the app reads the server's version after: its registration listener's {@code USER_AGENT_PREFIX}. */
	private static String versionPrefix() {
		try {
			java.lang.reflect.Field field = Class.forName("com.jalreto.mcclient.sip.RegisterResponseListener")
					.getDeclaredField("USER_AGENT_PREFIX");
			field.setAccessible(true);
			return (String) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the 200 to REGISTER asks the client to download its configuration now ({@code X-Jalreto-Force-Config-Download: yes}). */
	public synchronized void setForceConfigDownload(boolean force) {
		forceConfigDownload = force;
	}

	/** Value of {@code User-Agent} and {@code Server} in the PBX's responses (the app reads a version number after a prefix). */
	public synchronized void setUserAgent(String value) {
		userAgent = value;
	}

	/** Value of {@code X-Jalreto-DnD-active} for the user (default false). */
	public synchronized void setDnd(String user, boolean active) {
		dnd.put(user, active);
	}

	/** Value of {@code X-HPMC-CFW-Status} for the user, e.g. {@code "BF-0,UA-1-123,UC-0"} (default {@code "BF-0,UA-0,UC-0"}). */
	public synchronized void setForwarding(String user, String status) {
		forwarding.put(user, status);
	}

	/** Binds UDP, TCP and TLS on 127.0.0.1; a port of 0 picks a free one. */
	public synchronized void start(int udpPort, int tcpPort, int tlsPort) throws IOException {
		open.add(udp = new DatagramSocket(new InetSocketAddress(LOCAL, udpPort)));
		open.add(tcp = new ServerSocket(tcpPort, 50, LOCAL));
		open.add(tls = Tls.context().getServerSocketFactory().createServerSocket(tlsPort, 50, LOCAL));
		running = true;
		thread(this::receiveUdp);
		thread(() -> accept(tcp, "TCP"));
		thread(() -> accept(tls, "TLS"));
	}

	/** Closes every socket; the threads end. */
	public void stop() {
		running = false;
		for (Closeable c : open) {
			try {
				c.close();
			} catch (IOException ignored) {
				// closing anyway
			}
		}
	}

	public int getUdpPort() {
		return udp.getLocalPort();
	}

	public int getTcpPort() {
		return tcp.getLocalPort();
	}

	public int getTlsPort() {
		return tls.getLocalPort();
	}

	// ---------------------------------------------------------------- inspection

	/** Every request received so far, in order. */
	public synchronized List<SipMessage> requests() {
		return new ArrayList<>(log);
	}

	/** The requests received with this method. */
	public synchronized List<SipMessage> requests(String method) {
		return log.stream().filter(m -> m.method().equals(method)).collect(Collectors.toList());
	}

	public synchronized int count(String method) {
		return requests(method).size();
	}

	public synchronized void clearLog() {
		log.clear();
	}

	/** Waits until at least {@code n} requests with this method have arrived; returns them (fewer on timeout). */
	public List<SipMessage> awaitRequests(String method, int n, long millis) {
		waitFor(() -> count(method) >= n, millis);
		return requests(method);
	}

	/** The registered contact URI of the user, or null. */
	public synchronized String contact(String user) {
		Binding b = binding(user);
		return b == null ? null : b.contact;
	}

	/** The PIDF document last published for the user, or null. */
	public synchronized String presence(String user) {
		return presence.get(user);
	}

	/** Sets the user's presence document as if published, and notifies the subscribers. */
	public synchronized void setPresence(String user, String pidf) {
		presence.put(user, pidf);
		notifySubscribers(user);
	}

	/** Every call of the PBX's extensions and of {@link #call}, oldest first. */
	public synchronized List<Call> calls() {
		return new ArrayList<>(calls);
	}

	// ---------------------------------------------------------------- PBX-originated requests

	/** Has the PBX call the registered user from {@code fromNumber}: INVITE with an SDP offer (PCMU, telephone-event). */
	public synchronized Call call(String user, String fromNumber) {
		Binding b = binding(user);
		if (b == null) {
			throw new IllegalStateException(user + " is not registered");
		}
		Call c = new Call(newTag() + "@127.0.0.1", "<sip:" + fromNumber + "@127.0.0.1>;tag=" + newTag(),
				"<sip:" + user + "@127.0.0.1>", b.contact, b.flow);
		c.invite = c.request("INVITE");
		c.invite.add("Contact", "<" + b.flow.uri(fromNumber) + ">");
		c.invite.setBody("application/sdp", sdp(c.rtp.port(), ""));
		send(c.invite, b.flow, c::onResponse);
		return c;
	}

	/**
	 * What an FMC server does at a handover: the user's call has arrived over the phone network (at the
	 * handover number), so the user's SIP leg of the call is ended with a BYE. False without such a call.
	 */
	public synchronized boolean phoneLegArrived(String user) {
		for (Call c : calls) {
			if (c.user().equals(user) && !c.ended) {
				c.bye();
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends an out-of-dialog request (MESSAGE, NOTIFY, ...) to the registered user; extra headers are given as
	 * {@code "Name: value"}. Completes with the final response.
	 */
	public synchronized CompletableFuture<SipMessage> request(String user, String method, String fromUser,
			String contentType, String body, String... headers) {
		Binding b = binding(user);
		if (b == null) {
			throw new IllegalStateException(user + " is not registered");
		}
		return request(b.flow, b.contact, user, method, fromUser, contentType, body, headers);
	}

	private CompletableFuture<SipMessage> request(Flow flow, String target, String toUser, String method,
			String fromUser, String contentType, String body, String... headers) {
		SipMessage m = new Dialog(newTag() + "@127.0.0.1", "<sip:" + fromUser + "@127.0.0.1>;tag=" + newTag(),
				"<sip:" + toUser + "@127.0.0.1>", target, flow).request(method);
		for (String h : headers) {
			int colon = h.indexOf(':');
			m.add(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
		}
		if (body != null) {
			m.setBody(contentType, body);
		}
		CompletableFuture<SipMessage> result = new CompletableFuture<>();
		send(m, flow, r -> {
			if (r.status() >= 200) {
				result.complete(r);
			}
		});
		return result;
	}

	/** Sends a new request of the PBX's own on {@code flow}, with a fresh Via branch. */
	private boolean send(SipMessage m, Flow flow, Consumer<SipMessage> onResponse) {
		String branch = newBranch();
		m.addFirst("Via", flow.via(branch));
		clientTx.put(branch, onResponse);
		return flow.send(m);
	}

	// ---------------------------------------------------------------- dispatch

	private synchronized void handle(SipMessage m, Flow from) {
		try {
			if (m.isRequest()) {
				log.add(m);
				onRequest(m, from);
			} else {
				onResponse(m);
			}
		} catch (RuntimeException e) {
			e.printStackTrace(); // a malformed message: drop it, keep serving
		} finally {
			notifyAll();
		}
	}

	private void onRequest(SipMessage req, Flow from) {
		String method = req.method();
		String branch = SipMessage.param(req.get("Via"), "branch");
		ServerTx tx = serverTx.get(branch + " " + method);
		if (tx != null) {
			if (tx.last != null) {
				from.send(tx.last); // a retransmission
			}
			return;
		}
		if (method.equals("ACK") && serverTx.containsKey(branch + " INVITE")) {
			return; // the ACK to a final non-2xx response ends here
		}
		tx = new ServerTx(req, from);
		if (!method.equals("ACK")) {
			serverTx.put(branch + " " + method, tx);
		}
		switch (method) {
			case "REGISTER" -> register(tx);
			case "CANCEL" -> cancel(tx);
			case "SUBSCRIBE" -> subscribe(tx);
			case "PUBLISH" -> publish(tx);
			default -> route(tx);
		}
	}

	private void route(ServerTx tx) {
		SipMessage req = tx.req;
		String method = req.method();
		Call own = dialogs.get(req.get("Call-ID"));
		if (own != null) {
			own.onRequest(tx);
			return;
		}
		if (SipMessage.param(req.get("To"), "tag") != null) {
			Binding b = bindingFor(req.requestUri());
			if (b != null) {
				forward(tx, b, false);
			} else if (!method.equals("ACK")) {
				tx.send(tx.reply(481, "Call/Transaction Does Not Exist"));
			}
			return;
		}
		String user = SipMessage.user(req.requestUri());
		if (!method.equals("INVITE") && !method.equals("MESSAGE")) {
			tx.send(tx.reply(200, "OK")); // INFO, NOTIFY, OPTIONS ... to the PBX itself
		} else if (extensions.containsKey(user)) {
			extension(tx, user, extensions.get(user));
		} else if (binding(user) != null) {
			forward(tx, binding(user), true);
		} else {
			tx.send(passwords.containsKey(user) ? tx.reply(480, "Temporarily Unavailable") : tx.reply(404, "Not Found"));
		}
	}

	private void onResponse(SipMessage r) {
		String branch = SipMessage.param(r.get("Via"), "branch");
		Consumer<SipMessage> own = clientTx.get(branch);
		if (own != null) {
			own.accept(r);
			return;
		}
		ServerTx tx = forwarded.get(branch);
		if (tx == null || r.method().equals("CANCEL") || r.status() == 100) {
			return;
		}
		if (r.method().equals("INVITE") && r.status() >= 300) {
			tx.to.send(sameTransaction(tx.forwarded, "ACK", r.get("To")));
		}
		SipMessage up = r.copy();
		up.removeFirst("Via");
		tx.send(up);
	}

	// ---------------------------------------------------------------- registrar

	private void register(ServerTx tx) {
		SipMessage req = tx.req;
		String user = SipMessage.user(req.get("To"));
		String auth = req.get("Authorization");
		Map<String, String> a = auth == null ? Map.of() : digestParams(auth);
		if (!nonces.contains(a.get("nonce"))) {
			String nonce = newTag() + newTag();
			nonces.add(nonce);
			tx.send(tx.reply(401, "Unauthorized").add("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\""
					+ nonce + "\", algorithm=MD5" + (auth != null ? ", stale=true" : "")));
			return;
		}
		String password = passwords.get(a.get("username"));
		if (password == null || !a.get("username").equals(user) || !REALM.equals(a.get("realm"))
				|| !digest(a, password, "REGISTER").equals(a.get("response"))) {
			tx.send(tx.reply(403, "Forbidden").add("Reason", "SIP;cause=403;text=\"Wrong user name or password\""));
			return;
		}
		String contact = req.get("Contact");
		int expires = number(req.get("Expires"), 3600);
		if (contact != null && SipMessage.param(contact, "expires") != null) {
			expires = number(SipMessage.param(contact, "expires"), expires);
		}
		if (contact != null && (expires == 0 || contact.equals("*"))) {
			bindings.remove(user);
		} else if (contact != null) {
			// Each REGISTER with a contact replaces the user's single binding here, whereas an RFC
			// 3261 registrar keeps every contact registered for an address of record, each with
			// its own expiry.
			bindings.put(user, new Binding(SipMessage.uri(contact), tx.from, System.currentTimeMillis() + expires * 1000L));
		}
		Binding b = binding(user);
		SipMessage ok = tx.reply(200, "OK");
		if (b != null) {
			int left = (int) ((b.expiresAt - System.currentTimeMillis() + 999) / 1000);
			ok.add("Contact", "<" + b.contact + ">;expires=" + left).add("Expires", String.valueOf(left));
		} else {
			ok.add("Expires", "0");
		}
		if (registrarHeader != null) {
			ok.add("X-Jalreto-Registrar", registrarHeader);
		}
		ok.add("X-Jalreto-DnD-active", String.valueOf(dnd.getOrDefault(user, false)));
		ok.add("X-HPMC-CFW-Status", forwarding.getOrDefault(user, "BF-0,UA-0,UC-0"));
		if (forceConfigDownload) {
			ok.add("X-Jalreto-Force-Config-Download", "yes");
		}
		tx.send(ok);
	}

	/** The user's live binding, or null. */
	private Binding binding(String user) {
		Binding b = user == null ? null : bindings.get(user);
		return b != null && b.expiresAt > System.currentTimeMillis() ? b : null;
	}

	/** The binding whose contact has the host and port of {@code uri}, else the binding of its user. */
	private Binding bindingFor(String uri) {
		for (String user : bindings.keySet()) {
			Binding b = binding(user);
			if (b != null && SipMessage.hostPort(b.contact).equals(SipMessage.hostPort(uri))) {
				return b;
			}
		}
		return binding(SipMessage.user(uri));
	}

	static Map<String, String> digestParams(String header) {
		Map<String, String> params = new HashMap<>();
		Matcher m = DIGEST_PARAM.matcher(header.replaceFirst("(?i)^\\s*digest\\s+", ""));
		while (m.find()) {
			params.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
		}
		return params;
	}

	/** The expected digest response (RFC 2617, with or without qop=auth). */
	static String digest(Map<String, String> a, String password, String method) {
		String ha1 = md5(a.get("username") + ":" + a.get("realm") + ":" + password);
		String ha2 = md5(method + ":" + a.get("uri"));
		return a.get("qop") == null ? md5(ha1 + ":" + a.get("nonce") + ":" + ha2)
				: md5(ha1 + ":" + a.get("nonce") + ":" + a.get("nc") + ":" + a.get("cnonce") + ":" + a.get("qop") + ":" + ha2);
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- proxy

	/** Forwards the request to the binding's connection; a new dialog gets Record-Route for both sides. */
	private void forward(ServerTx tx, Binding to, boolean newDialog) {
		SipMessage f = tx.req.copy();
		if (newDialog) {
			f.setRequestUri(to.contact);
		}
		while (f.get("Route") != null && isOwn(SipMessage.uri(f.get("Route")))) {
			f.removeFirst("Route");
		}
		if (newDialog && f.method().equals("INVITE")) {
			f.addFirst("Record-Route", "<" + tx.from.uri(null) + ";lr>");
			f.addFirst("Record-Route", "<" + to.flow.uri(null) + ";lr>");
			tx.send(tx.reply(100, "Trying"));
		}
		String branch = newBranch();
		f.addFirst("Via", to.flow.via(branch));
		tx.to = to.flow;
		tx.forwarded = f;
		forwarded.put(branch, tx);
		if (!to.flow.send(f) && !f.method().equals("ACK")) {
			tx.send(tx.reply(503, "Service Unavailable"));
		}
	}

	private void cancel(ServerTx tx) {
		ServerTx invite = serverTx.get(SipMessage.param(tx.req.get("Via"), "branch") + " INVITE");
		if (invite == null) {
			tx.send(tx.reply(481, "Call/Transaction Does Not Exist"));
			return;
		}
		tx.send(tx.reply(200, "OK"));
		if (invite.done) {
			return;
		}
		if (invite.to != null) {
			invite.to.send(sameTransaction(invite.forwarded, "CANCEL", invite.forwarded.get("To")));
		} else {
			invite.send(invite.reply(487, "Request Terminated"));
			Call c = dialogs.get(invite.req.get("Call-ID"));
			if (c != null) {
				c.end();
			}
		}
	}

	/** An ACK (to a non-2xx) or CANCEL in the transaction of {@code invite}. */
	private static SipMessage sameTransaction(SipMessage invite, String method, String to) {
		SipMessage m = SipMessage.request(method, invite.requestUri()).add("Via", invite.get("Via"));
		for (String route : invite.getAll("Route")) {
			m.add("Route", route);
		}
		String cseq = invite.get("CSeq");
		return m.add("From", invite.get("From")).add("To", to).add("Call-ID", invite.get("Call-ID"))
				.add("CSeq", cseq.substring(0, cseq.indexOf(' ')) + " " + method).add("Max-Forwards", "70");
	}

	private boolean isOwn(String uri) {
		String hp = SipMessage.hostPort(uri);
		for (int port : new int[] {getUdpPort(), getTcpPort(), getTlsPort()}) {
			if (hp.equals("127.0.0.1:" + port) || hp.equalsIgnoreCase("localhost:" + port)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- extensions

	/** "echo" answers at once with SDP and echoes RTP (or answers a MESSAGE with the same text); "ring" rings. */
	private void extension(ServerTx tx, String name, String kind) {
		SipMessage req = tx.req;
		if (req.method().equals("MESSAGE")) {
			tx.send(tx.reply(200, "OK"));
			String sender = SipMessage.user(req.get("From"));
			Binding b = binding(sender);
			request(tx.from, b != null ? b.contact : SipMessage.uri(req.get("From")), sender, "MESSAGE", name,
					req.get("Content-Type"), req.body());
			return;
		}
		Call c = new Call(req.get("Call-ID"), req.get("To") + ";tag=" + tx.tag, req.get("From"),
				SipMessage.uri(req.get("Contact") != null ? req.get("Contact") : req.get("From")), tx.from);
		c.remoteSdp = req.body();
		if (kind.equals("ring")) {
			tx.send(tx.reply(180, "Ringing").add("Contact", "<" + tx.from.uri(name) + ">"));
		} else {
			tx.send(c.ok(tx));
		}
	}

	/**
	 * An SDP for PCMU (or iLBC where {@code offer} has it as payload 97) and telephone-event on the RTP port, its
	 * direction answering that of {@code offer}.
	 */
	private String sdp(int port, String offer) {
		String dir = offer.contains("a=sendonly") ? "recvonly" : offer.contains("a=recvonly") ? "sendonly"
				: offer.contains("a=inactive") ? "inactive" : "sendrecv";
		String codec = offer.contains("a=rtpmap:97 iLBC/8000") ? "97 101\r\na=rtpmap:97 iLBC/8000\r\na=fmtp:97 mode=30"
				: "0 101\r\na=rtpmap:0 PCMU/8000";
		return "v=0\r\no=pbx 1 " + (++sdpVersion) + " IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
				+ "m=audio " + port + " RTP/AVP " + codec + "\r\na=rtpmap:101 telephone-event/8000\r\n"
				+ "a=fmtp:101 0-15\r\na=ptime:" + (codec.startsWith("97") ? 30 : 20) + "\r\na=" + dir + "\r\n";
	}

	// ---------------------------------------------------------------- presence

	private void publish(ServerTx tx) {
		SipMessage req = tx.req;
		String user = SipMessage.user(req.get("To"));
		if (!"presence".equals(event(req))) {
			tx.send(tx.reply(489, "Bad Event"));
			return;
		}
		int expires = number(req.get("Expires"), 3600);
		boolean changed = expires == 0 ? presence.remove(user) != null : !req.body().isEmpty();
		if (expires > 0 && changed) {
			presence.put(user, req.body());
		}
		tx.send(tx.reply(200, "OK").add("SIP-ETag", newTag()).add("Expires", String.valueOf(expires)));
		if (changed) {
			notifySubscribers(user);
		}
	}

	private void subscribe(ServerTx tx) {
		SipMessage req = tx.req;
		if (!"presence".equals(event(req))) {
			tx.send(tx.reply(489, "Bad Event"));
			return;
		}
		Subscription s = null;
		for (Subscription each : subscriptions) {
			if (each.callId.equals(req.get("Call-ID"))) {
				s = each;
			}
		}
		if (s == null) {
			String presentity = SipMessage.user(req.get("To"));
			s = new Subscription(presentity, req.get("Call-ID"), req.get("To") + ";tag=" + tx.tag, req.get("From"),
					SipMessage.uri(req.get("Contact") != null ? req.get("Contact") : req.get("From")), tx.from);
			subscriptions.add(s);
		}
		int expires = number(req.get("Expires"), 3600);
		tx.send(tx.reply(202, "Accepted").add("Expires", String.valueOf(expires))
				.add("Contact", "<" + tx.from.uri(s.presentity) + ">"));
		if (expires == 0) {
			subscriptions.remove(s);
		}
		s.notifyState(expires == 0 ? "terminated;reason=timeout" : "active;expires=" + expires);
	}

	private void notifySubscribers(String user) {
		for (Subscription s : subscriptions) {
			if (s.presentity.equals(user)) {
				s.notifyState("active");
			}
		}
	}

	private String pidf(String user) {
		String stored = presence.get(user);
		return stored != null ? stored : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<presence xmlns=\"urn:ietf:params:xml:ns:pidf\" entity=\"sip:" + user + "@127.0.0.1\">"
				+ "<tuple id=\"t1\"><status><basic>closed</basic></status></tuple></presence>";
	}

	private static String event(SipMessage m) {
		String e = m.get("Event");
		return e == null ? null : e.split(";")[0].trim().toLowerCase();
	}

	// ---------------------------------------------------------------- transactions and dialogs

	/** A request received, where its responses go, and (when proxied) where it was sent. */
	private final class ServerTx {
		final SipMessage req;
		final Flow from;
		final String tag = newTag();
		SipMessage last;
		boolean done;
		Flow to;
		SipMessage forwarded;

		ServerTx(SipMessage req, Flow from) {
			this.req = req;
			this.from = from;
		}

		/** A response of the PBX's own; To gets this transaction's tag. */
		SipMessage reply(int code, String reason) {
			SipMessage r = SipMessage.response(req, code, reason);
			if (code > 100 && SipMessage.param(r.get("To"), "tag") == null) {
				r.set("To", r.get("To") + ";tag=" + tag);
			}
			return r.add("Server", userAgent).add("User-Agent", userAgent);
		}

		void send(SipMessage response) {
			last = response;
			done |= response.status() >= 200;
			from.send(response);
		}
	}

	/** A dialog of the PBX's own with a user: Call-ID, the two tagged addresses, the remote target and the connection. */
	class Dialog {
		final String callId;
		final String local;
		String remote;
		String target;
		final Flow flow;
		int cseq;

		Dialog(String callId, String local, String remote, String target, Flow flow) {
			this.callId = callId;
			this.local = local;
			this.remote = remote;
			this.target = target;
			this.flow = flow;
		}

		SipMessage request(String method) {
			return SipMessage.request(method, target).add("From", local).add("To", remote).add("Call-ID", callId)
					.add("CSeq", (method.equals("ACK") ? cseq : ++cseq) + " " + method).add("Max-Forwards", "70");
		}
	}

	private final class Subscription extends Dialog {
		final String presentity;

		Subscription(String presentity, String callId, String local, String remote, String target, Flow flow) {
			super(callId, local, remote, target, flow);
			this.presentity = presentity;
		}

		void notifyState(String state) {
			SipMessage n = request("NOTIFY").add("Event", "presence").add("Subscription-State", state)
					.add("Contact", "<" + flow.uri(presentity) + ">");
			n.setBody("application/pidf+xml", pidf(presentity));
			send(n, flow, r -> {
				if (r.status() == 481) {
					subscriptions.remove(this);
				}
			});
		}
	}

	/**
	 * A call between a user and the PBX: an incoming call to "echo" or "ring", or one made by {@link #call}. The
	 * PBX side echoes every RTP packet back to its sender.
	 */
	public final class Call extends Dialog {
		private final Rtp rtp;
		private final List<Integer> statuses = new ArrayList<>();
		private SipMessage invite;
		private SipMessage answer;
		private String ringingTag;
		private String remoteSdp;
		private boolean ended;

		Call(String callId, String local, String remote, String target, Flow flow) {
			super(callId, local, remote, target, flow);
			try {
				rtp = new Rtp();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			open.add(rtp.socket);
			dialogs.put(callId, this);
			calls.add(this);
		}

		/** The local RTP port that echoes. */
		public int rtpPort() {
			return rtp.port();
		}

		/** How many RTP packets were echoed. */
		public int echoedPackets() {
			return rtp.packets;
		}

		/** The last RTP packet echoed, or null. */
		public byte[] lastPacket() {
			return rtp.last;
		}

		/** The user's number: the caller of an extension, the callee of {@link Pbx#call}. */
		public String user() {
			return SipMessage.user(remote);
		}

		/** The user's SDP (the offer to an extension, the answer to {@link Pbx#call}), or null. */
		public String remoteSdp() {
			synchronized (Pbx.this) {
				return remoteSdp;
			}
		}

		/** The status codes received for the PBX's INVITE, in order. */
		public List<Integer> statuses() {
			synchronized (Pbx.this) {
				return new ArrayList<>(statuses);
			}
		}

		/** The 2xx that answered the PBX's INVITE, or null. */
		public SipMessage answer() {
			synchronized (Pbx.this) {
				return answer;
			}
		}

		/** The To tag of the user's first 180 to the PBX's INVITE, or null. */
		public String ringingTag() {
			synchronized (Pbx.this) {
				return ringingTag;
			}
		}

		/** Waits for a final response to the PBX's INVITE; returns its code, or 0 on timeout. */
		public int awaitFinal(long millis) {
			waitFor(() -> finalStatus() != 0, millis);
			return finalStatus();
		}

		private int finalStatus() {
			for (int code : statuses()) {
				if (code >= 200) {
					return code;
				}
			}
			return 0;
		}

		public boolean isEnded() {
			synchronized (Pbx.this) {
				return ended;
			}
		}

		/** Waits until the call has ended (BYE either way, CANCEL, rejection). */
		public boolean awaitEnd(long millis) {
			return waitFor(this::isEnded, millis);
		}

		/** Hangs up an answered call. */
		public void bye() {
			synchronized (Pbx.this) {
				send(request("BYE"), flow, r -> end());
			}
		}

		/** Cancels the PBX's unanswered INVITE. */
		public void cancel() {
			synchronized (Pbx.this) {
				if (invite != null && finalStatus() == 0) {
					flow.send(sameTransaction(invite, "CANCEL", invite.get("To")));
				}
			}
		}

		/** A response to the PBX's INVITE or BYE. */
		private void onResponse(SipMessage r) {
			if (!r.method().equals("INVITE")) {
				return;
			}
			statuses.add(r.status());
			if (r.status() == 180 && ringingTag == null) {
				ringingTag = SipMessage.param(r.get("To"), "tag");
			}
			if (r.status() >= 200 && r.status() < 300) {
				if (answer == null) {
					answer = r;
					remote = r.get("To");
					target = SipMessage.uri(r.get("Contact") != null ? r.get("Contact") : r.get("To"));
					remoteSdp = r.body();
				}
				send(request("ACK"), flow, ack -> { });
			} else if (r.status() >= 300) {
				flow.send(sameTransaction(invite, "ACK", r.get("To")));
				end();
			}
		}

		/** A request from the user inside this dialog. */
		void onRequest(ServerTx tx) {
			switch (tx.req.method()) {
				case "ACK" -> { }
				case "BYE" -> {
					tx.send(tx.reply(200, "OK"));
					end();
				}
				case "INVITE" -> {
					remoteSdp = tx.req.body();
					tx.send(ok(tx));
				}
				case "REFER" -> {
					// A transfer: the PBX's side of the call calls the Refer-To user.
					String target = SipMessage.user(tx.req.get("Refer-To"));
					tx.send(tx.reply(202, "Accepted"));
					if (binding(target) != null) {
						call(target, SipMessage.user(local));
					}
				}
				default -> tx.send(tx.reply(200, "OK"));
			}
		}

		/** A 200 to an INVITE with the SDP answer. */
		SipMessage ok(ServerTx tx) {
			SipMessage ok = tx.reply(200, "OK").add("Contact", "<" + tx.from.uri(SipMessage.user(tx.req.requestUri())) + ">");
			return ok.setBody("application/sdp", sdp(rtp.port(), tx.req.body()));
		}

		void end() {
			ended = true;
			dialogs.remove(callId);
			rtp.socket.close();
		}
	}

	/** A UDP socket on 127.0.0.1 that sends every packet back to where it came from. */
	private final class Rtp {
		final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(LOCAL, 0));
		volatile int packets;
		volatile byte[] last;

		Rtp() throws IOException {
			thread(this::run);
		}

		int port() {
			return socket.getLocalPort();
		}

		private void run() {
			byte[] buf = new byte[2048];
			while (!socket.isClosed()) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(p);
					if (p.getAddress().isLoopbackAddress()) {
						socket.send(p);
						last = Arrays.copyOf(buf, p.getLength());
						packets++;
					}
				} catch (IOException e) {
					return;
				}
			}
		}
	}

	// ---------------------------------------------------------------- transports

	/** Where a message came from and where its answers go: a UDP peer on 127.0.0.1 or a TCP/TLS connection. */
	final class Flow {
		final String transport;
		final InetSocketAddress peer;
		final OutputStream out;

		Flow(String transport, InetSocketAddress peer, OutputStream out) {
			this.transport = transport;
			this.peer = peer;
			this.out = out;
		}

		/** Sends the message; false if it could not be sent. Nothing is ever sent off 127.0.0.1. */
		boolean send(SipMessage m) {
			byte[] b = m.toBytes();
			try {
				if (!peer.getAddress().isLoopbackAddress()) {
					return false;
				} else if (out == null) {
					udp.send(new DatagramPacket(b, b.length, peer));
				} else {
					synchronized (out) {
						out.write(b);
						out.flush();
					}
				}
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		int port() {
			return transport.equals("UDP") ? getUdpPort() : transport.equals("TCP") ? getTcpPort() : getTlsPort();
		}

		String via(String branch) {
			return "SIP/2.0/" + transport + " 127.0.0.1:" + port() + ";branch=" + branch;
		}

		/** The PBX's URI on this transport, with {@code user} if not null. */
		String uri(String user) {
			return "sip:" + (user == null ? "" : user + "@") + "127.0.0.1:" + port()
					+ (transport.equals("UDP") ? "" : ";transport=" + transport.toLowerCase());
		}
	}

	private void receiveUdp() {
		byte[] buf = new byte[65535];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
			} catch (IOException e) {
				return;
			}
			String text = new String(buf, 0, p.getLength(), StandardCharsets.ISO_8859_1);
			int end = text.indexOf("\r\n\r\n");
			if (end < 0 || text.isBlank()) {
				continue; // a keep-alive
			}
			Matcher cl = CONTENT_LENGTH.matcher(text.substring(0, end));
			int length = Math.min(cl.find() ? Integer.parseInt(cl.group(1)) : p.getLength() - end - 4, p.getLength() - end - 4);
			byte[] body = new byte[length];
			System.arraycopy(buf, end + 4, body, 0, length);
			try {
				SipMessage m = SipMessage.parse(new String(buf, 0, end, StandardCharsets.UTF_8), body);
				handle(m, new Flow("UDP", (InetSocketAddress) p.getSocketAddress(), null));
			} catch (IllegalArgumentException e) {
				// not SIP: dropped
			}
		}
	}

	private void accept(ServerSocket server, String transport) {
		while (running) {
			Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				return;
			}
			open.add(s);
			thread(() -> {
				try (s) {
					Flow from = new Flow(transport, (InetSocketAddress) s.getRemoteSocketAddress(), s.getOutputStream());
					InputStream in = new BufferedInputStream(s.getInputStream());
					for (SipMessage m = read(in); m != null; m = read(in)) {
						handle(m, from);
					}
				} catch (IOException | IllegalArgumentException e) {
					// connection closed, or not SIP
				}
			});
		}
	}

	/** Reads one message from a stream transport, framed by Content-Length; null at the end of the stream. */
	private static SipMessage read(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (head.size() == 0 && (c == '\r' || c == '\n')) {
				continue; // keep-alive CRLFs
			}
			head.write(c);
			if (head.size() >= 4 && head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
				break;
			}
		}
		if (c < 0) {
			return null;
		}
		String text = head.toString(StandardCharsets.UTF_8);
		Matcher cl = CONTENT_LENGTH.matcher(text);
		byte[] body = in.readNBytes(cl.find() ? Integer.parseInt(cl.group(1)) : 0);
		return SipMessage.parse(text.trim(), body);
	}

	// ---------------------------------------------------------------- helpers

	private synchronized boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "pbx");
		t.setDaemon(true);
		t.start();
	}

	private static String newTag() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	private static String newBranch() {
		return "z9hG4bK" + newTag();
	}

	private static int number(String s, int otherwise) {
		try {
			return s == null ? otherwise : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static InetAddress loopback() {
		try {
			return InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		} catch (UnknownHostException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the PBX until killed: {@code java standin.Pbx [udpPort tcpPort tlsPort [user:password ...]]}, by
	 * default 5060 5060 5062 and user 100 with password "secret".
	 */
	public static void main(String[] args) throws Exception {
		Pbx pbx = new Pbx();
		int[] ports = {5060, 5060, 5062};
		for (int i = 0; i < 3 && i < args.length; i++) {
			ports[i] = Integer.parseInt(args[i]);
		}
		for (int i = 3; i < args.length; i++) {
			pbx.addUser(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
		}
		if (args.length <= 3) {
			pbx.addUser("100", "secret");
		}
		pbx.start(ports[0], ports[1], ports[2]);
		System.out.println("PBX on 127.0.0.1: UDP " + pbx.getUdpPort() + ", TCP " + pbx.getTcpPort() + ", TLS " + pbx.getTlsPort());
		new CountDownLatch(1).await();
	}
}
