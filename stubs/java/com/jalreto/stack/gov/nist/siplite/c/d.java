// Stand-in for the SIP stack's message class and parser (gov.nist siplite message), renamed.
package com.jalreto.stack.gov.nist.siplite.c;

import com.jalreto.stack.gov.nist.a.l;
import com.jalreto.stack.gov.nist.a.m;
import com.jalreto.stack.gov.nist.siplite.b.p;
import com.jalreto.stack.gov.nist.siplite.b.q;

import java.util.Vector;

/**
 * A SIP request or response: start line, headers and body.
 */
public class d {

	/** Headers whose comma separated values are stored as separate headers */
	private static final String MULTI = ",via,contact,route,record-route,";

	private final String startLine;
	private final Vector headers = new Vector();
	private String body = "";

	/**
	 * @param startLine such as "SIP/2.0 200 OK" or "ACK sip:a@b SIP/2.0"
	 */
	public d(String startLine) {
		this.startLine = startLine;
	}

	/**
	 * Parses a whole message.
	 */
	public static d parse(String text) throws m {
		int end = text.indexOf("\r\n\r\n");
		int bodyStart = end + 4;
		if (end < 0) {
			end = text.indexOf("\n\n");
			bodyStart = end + 2;
		}
		if (end < 0)
			end = bodyStart = text.length();
		String[] lines = text.substring(0, end).split("\r?\n");
		d msg = new d(lines[0].trim());
		if (msg.isResponse() ? !msg.startLine.matches("SIP/2.0 [1-6]\\d\\d( .*)?")
				: !msg.startLine.matches("[A-Za-z]+ \\S+ SIP/2.0"))
			throw new m("Bad start line: " + lines[0]);
		String line = null;
		for (int i = 1; i <= lines.length; i++) {
			if (i < lines.length && line != null
					&& (lines[i].startsWith(" ") || lines[i].startsWith("\t"))) {
				line += " " + lines[i].trim();
				continue;
			}
			if (line != null) {
				int colon = line.indexOf(':');
				if (colon <= 0)
					throw new m("Bad header: " + line);
				msg.addHeader(line.substring(0, colon), line.substring(colon + 1));
			}
			line = i < lines.length ? lines[i] : null;
		}
		if (bodyStart < text.length())
			msg.body = text.substring(bodyStart);
		return msg;
	}

	/** Adds a header, split into one header per value where the header allows lists. */
	public void addHeader(String name, String value) throws m {
		name = q.longName(name.trim());
		if (MULTI.indexOf("," + name.toLowerCase() + ",") < 0) {
			headers.addElement(q.a(name, value));
			return;
		}
		int start = 0;
		while (start <= value.length()) {
			int comma = l.indexOf(value, ',', start);
			if (comma < 0)
				comma = value.length();
			headers.addElement(q.a(name, value.substring(start, comma)));
			start = comma + 1;
		}
	}

	/** Returns the first header of that name, or null. */
	public p getHeader(String name) {
		Vector all = getHeaders(name);
		return all.isEmpty() ? null : (p) all.elementAt(0);
	}

	/** Returns every header of that name, in order. */
	public Vector getHeaders(String name) {
		name = q.longName(name);
		Vector all = new Vector();
		for (int i = 0; i < headers.size(); i++)
			if (((p) headers.elementAt(i)).ar.equalsIgnoreCase(name))
				all.addElement(headers.elementAt(i));
		return all;
	}

	/** Returns the value of the first header of that name with its parameters, or null. */
	public String getHeaderValue(String name) {
		p header = getHeader(name);
		return header == null ? null : header.c().toString();
	}

	/** Returns true for a response. */
	public boolean isResponse() {
		return startLine.startsWith("SIP/2.0 ");
	}

	/** Returns the status code of a response, or 0 for a request. */
	public int getStatusCode() {
		return isResponse() ? Integer.parseInt(startLine.substring(8, 11)) : 0;
	}

	/** Returns the method of a request, or the CSeq method of a response. */
	public String getMethod() {
		if (!isResponse())
			return startLine.substring(0, startLine.indexOf(' '));
		String cseq = getHeaderValue("CSeq");
		return cseq == null ? null : cseq.substring(cseq.trim().lastIndexOf(' ') + 1).trim();
	}

	/** Returns the Request-URI of a request. */
	public String getRequestUri() {
		return startLine.substring(startLine.indexOf(' ') + 1, startLine.lastIndexOf(' '));
	}

	/** Returns the body. */
	public String getBody() {
		return body;
	}

	/** Sets the body. */
	public void setBody(String body) {
		this.body = body == null ? "" : body;
	}

	/** Returns the branch of the top Via, or null. */
	public String getBranch() {
		p via = getHeader("Via");
		return via == null ? null : via.b_().e("branch");
	}

	/** Encodes the message; Content-Length is set from the body. */
	public String toString() {
		StringBuffer buf = new StringBuffer(startLine).append("\r\n");
		for (int i = 0; i < headers.size(); i++) {
			p header = (p) headers.elementAt(i);
			if (!header.ar.equalsIgnoreCase("Content-Length"))
				buf.append(header).append("\r\n");
		}
		int length;
		try {
			length = body.getBytes("UTF-8").length;
		} catch (java.io.UnsupportedEncodingException e) {
			length = body.length();
		}
		return buf.append("Content-Length: ").append(length).append("\r\n\r\n").append(body)
				.toString();
	}
}
