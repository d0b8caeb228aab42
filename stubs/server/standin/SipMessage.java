// Stand-in for the SIP server (PBX) the app talks to: one SIP request or response, parsed and built.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A SIP message: start line, headers in order (long names, one value each) and a text body.
 */
public final class SipMessage {
	private static final Map<String, String> COMPACT = Map.of("v", "Via", "f", "From", "t", "To",
			"i", "Call-ID", "m", "Contact", "l", "Content-Length", "c", "Content-Type", "k", "Supported",
			"o", "Event", "s", "Subject");
	/** Headers whose comma-separated values are split into separate entries. */
	private static final List<String> SPLIT = List.of("Via", "Route", "Record-Route");

	private String startLine;
	private final List<String[]> headers = new ArrayList<>();
	private String body = "";

	private SipMessage(String startLine) {
		this.startLine = startLine;
	}

	/** A new request with the given method and request URI. */
	public static SipMessage request(String method, String uri) {
		return new SipMessage(method + " " + uri + " SIP/2.0");
	}

	/** A response to {@code req} copying Via, From, To, Call-ID and CSeq. */
	public static SipMessage response(SipMessage req, int code, String reason) {
		SipMessage r = new SipMessage("SIP/2.0 " + code + " " + reason);
		for (String[] h : req.headers) {
			if (h[0].equals("Via") || h[0].equals("From") || h[0].equals("To") || h[0].equals("Call-ID")
					|| h[0].equals("CSeq") || (code > 100 && code < 300 && h[0].equals("Record-Route"))) {
				r.headers.add(h.clone());
			}
		}
		return r;
	}

	/** Parses the header part {@code head} (without the blank line) and the body bytes; throws IllegalArgumentException if it is not SIP. */
	public static SipMessage parse(String head, byte[] body) {
		String[] lines = head.split("\r?\n");
		if (!lines[0].trim().matches("SIP/2\\.0 \\d{3}( .*)?|[A-Z]+ \\S+ SIP/2\\.0")) {
			throw new IllegalArgumentException("Not a SIP message: " + lines[0]);
		}
		SipMessage m = new SipMessage(lines[0].trim());
		String[] last = null;
		for (int i = 1; i < lines.length; i++) {
			String line = lines[i];
			if ((line.startsWith(" ") || line.startsWith("\t")) && last != null) {
				last[1] += " " + line.trim();
				continue;
			}
			int colon = line.indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String name = canonical(line.substring(0, colon).trim());
			String value = line.substring(colon + 1).trim();
			if (SPLIT.contains(name)) {
				for (String v : value.split(",")) {
					m.headers.add(last = new String[] {name, v.trim()});
				}
			} else {
				m.headers.add(last = new String[] {name, value});
			}
		}
		m.body = new String(body, StandardCharsets.UTF_8);
		return m;
	}

	private static String canonical(String name) {
		String longName = COMPACT.get(name.toLowerCase(Locale.ROOT));
		return longName != null ? longName : name;
	}

	public boolean isRequest() {
		return !startLine.startsWith("SIP/2.0");
	}

	/** The request method, or for a response the method of its CSeq. */
	public String method() {
		if (isRequest()) {
			return startLine.substring(0, startLine.indexOf(' '));
		}
		String cseq = get("CSeq");
		return cseq == null ? "" : cseq.substring(cseq.indexOf(' ') + 1).trim();
	}

	public String requestUri() {
		return startLine.split(" ")[1];
	}

	public void setRequestUri(String uri) {
		String[] parts = startLine.split(" ");
		startLine = parts[0] + " " + uri + " " + parts[2];
	}

	/** The status code of a response, 0 for a request. */
	public int status() {
		return isRequest() ? 0 : Integer.parseInt(startLine.split(" ")[1]);
	}

	public String startLine() {
		return startLine;
	}

	/** The first value of the header, or null. */
	public String get(String name) {
		for (String[] h : headers) {
			if (h[0].equalsIgnoreCase(name)) {
				return h[1];
			}
		}
		return null;
	}

	/** Every value of the header, in order. */
	public List<String> getAll(String name) {
		List<String> values = new ArrayList<>();
		for (String[] h : headers) {
			if (h[0].equalsIgnoreCase(name)) {
				values.add(h[1]);
			}
		}
		return values;
	}

	/** Appends a header value. */
	public SipMessage add(String name, String value) {
		headers.add(new String[] {name, value});
		return this;
	}

	/** Puts a header value before every other header. */
	public SipMessage addFirst(String name, String value) {
		headers.add(0, new String[] {name, value});
		return this;
	}

	/** Replaces every value of the header by one value (none if {@code value} is null). */
	public SipMessage set(String name, String value) {
		int at = -1;
		for (int i = headers.size() - 1; i >= 0; i--) {
			if (headers.get(i)[0].equalsIgnoreCase(name)) {
				headers.remove(i);
				at = i;
			}
		}
		if (value != null) {
			headers.add(at < 0 ? headers.size() : at, new String[] {name, value});
		}
		return this;
	}

	/** Removes the first value of the header. */
	public void removeFirst(String name) {
		for (int i = 0; i < headers.size(); i++) {
			if (headers.get(i)[0].equalsIgnoreCase(name)) {
				headers.remove(i);
				return;
			}
		}
	}

	public String body() {
		return body;
	}

	public SipMessage setBody(String contentType, String text) {
		set("Content-Type", contentType);
		body = text == null ? "" : text;
		return this;
	}

	/** A copy that can be changed without touching this message. */
	public SipMessage copy() {
		SipMessage m = new SipMessage(startLine);
		for (String[] h : headers) {
			m.headers.add(h.clone());
		}
		m.body = body;
		return m;
	}

	public byte[] toBytes() {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder(startLine).append("\r\n");
		for (String[] h : headers) {
			if (!h[0].equals("Content-Length")) {
				sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
			}
		}
		sb.append("Content-Length: ").append(b.length).append("\r\n\r\n");
		byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
		byte[] all = new byte[head.length + b.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(b, 0, all, head.length, b.length);
		return all;
	}

	@Override
	public String toString() {
		return new String(toBytes(), StandardCharsets.UTF_8);
	}

	/** The value of parameter {@code name} in a header value such as {@code <sip:a@b>;tag=1}, or null. */
	public static String param(String value, String name) {
		if (value == null) {
			return null;
		}
		int close = value.lastIndexOf('>');
		for (String p : value.substring(close + 1).split(";")) {
			int eq = p.indexOf('=');
			String key = (eq < 0 ? p : p.substring(0, eq)).trim();
			if (key.equalsIgnoreCase(name)) {
				return eq < 0 ? "" : p.substring(eq + 1).trim().replace("\"", "");
			}
		}
		return null;
	}

	/** The URI of a name-addr such as {@code "Bob" <sip:200@host>;tag=1}, or the bare URI up to its parameters. */
	public static String uri(String value) {
		if (value == null) {
			return null;
		}
		int lt = value.indexOf('<');
		if (lt >= 0) {
			return value.substring(lt + 1, value.indexOf('>', lt));
		}
		int semi = value.indexOf(';');
		return (semi < 0 ? value : value.substring(0, semi)).trim();
	}

	/** The user part of a URI or name-addr ({@code 100} for {@code <sip:100@127.0.0.1>}), or null. */
	public static String user(String value) {
		String u = uri(value);
		if (u == null) {
			return null;
		}
		u = u.replaceFirst("^sips?:", "");
		int at = u.indexOf('@');
		return at < 0 ? null : u.substring(0, at);
	}

	/** The {@code host:port} of a URI or name-addr, the port defaulting to 5060. */
	public static String hostPort(String value) {
		String u = uri(value).replaceFirst("^sips?:", "");
		u = u.substring(u.indexOf('@') + 1);
		int semi = u.indexOf(';');
		u = semi < 0 ? u : u.substring(0, semi);
		return u.indexOf(':') < 0 ? u + ":5060" : u;
	}
}
