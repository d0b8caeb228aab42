// Stand-in for the SIP stack's SIP URI class (gov.nist siplite address SipURI), renamed.
package com.jalreto.stack.gov.nist.siplite.a;

import com.jalreto.stack.gov.nist.a.l;
import com.jalreto.stack.gov.nist.a.m;

import java.util.Vector;

/**
 * A sip: or sips: URI: user@host:port;parameters?headers.
 */
public class g extends j {

	private String user;
	private String host;
	private int port = -1;
	private final l params = new l();
	private String headers;

	/**
	 * Parses the part after "sip:" or "sips:".
	 */
	g(String scheme, String text) throws m {
		super(scheme, text);
		int q = text.indexOf('?');
		if (q >= 0) {
			headers = text.substring(q + 1);
			text = text.substring(0, q);
		}
		int semi = text.indexOf(';');
		if (semi >= 0) {
			params.parse(text.substring(semi + 1), ';');
			text = text.substring(0, semi);
		}
		int at = text.lastIndexOf('@');
		if (at >= 0) {
			user = text.substring(0, at);
			text = text.substring(at + 1);
		}
		int colon = text.lastIndexOf(':');
		if (colon > text.lastIndexOf(']')) {
			try {
				port = Integer.parseInt(text.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new m("Bad port: " + text);
			}
			text = text.substring(0, colon);
		}
		g(text);
	}

	public boolean m() {
		return true;
	}

	/** Returns the parameter names. */
	public Vector j() {
		return params.b();
	}

	/** Returns the user part, or null. */
	public String l() {
		return user;
	}

	/** Returns the host. */
	public String getHost() {
		return host;
	}

	/** Sets the port. */
	public void a(int port) {
		this.port = port;
	}

	/** Sets the host. */
	public void g(String host) throws m {
		if (host == null || host.length() == 0 || host.indexOf(' ') >= 0 || host.indexOf('@') >= 0
				|| host.indexOf(';') >= 0)
			throw new m("Bad host: " + host);
		this.host = host;
	}

	/** Sets the user part. */
	public void c(String user) {
		this.user = user;
	}

	/** Removes the parameter. */
	public void e(String name) {
		params.d(name);
	}

	/** Sets the parameter. */
	public void c(String name, String value) throws m {
		if (name == null || name.length() == 0 || name.indexOf(';') >= 0 || name.indexOf('=') >= 0)
			throw new m("Bad parameter name: " + name);
		params.a(name, value);
	}

	/** Returns the parameter value, or null. */
	public String f(String name) {
		return params.e(name);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer(scheme).append(':');
		if (user != null)
			buf.append(user).append('@');
		buf.append(host);
		if (port >= 0)
			buf.append(':').append(port);
		buf.append(params.encode(';'));
		if (headers != null)
			buf.append('?').append(headers);
		return buf.toString();
	}
}
