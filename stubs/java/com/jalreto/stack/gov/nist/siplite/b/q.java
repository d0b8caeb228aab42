// Stand-in for the SIP stack's header factory (gov.nist siplite header HeaderFactory), renamed.
package com.jalreto.stack.gov.nist.siplite.b;

import com.jalreto.stack.gov.nist.a.m;

/**
 * Makes header objects from a name and a value.
 */
public class q {

	/** Compact header forms and their long names */
	private static final String[] COMPACT = {"i", "Call-ID", "m", "Contact", "e", "Content-Encoding",
			"l", "Content-Length", "c", "Content-Type", "f", "From", "s", "Subject", "k", "Supported",
			"t", "To", "v", "Via", "o", "Event"};

	/**
	 * Parses a header. Contact and Expires get their own classes.
	 */
	public static p a(String name, String value) throws m {
		if (name == null || value == null)
			throw new m("null header");
		name = name.trim();
		if (name.length() == 0 || name.indexOf(':') >= 0 || name.indexOf(' ') >= 0)
			throw new m("Bad header name: " + name);
		name = longName(name);
		if (name.equalsIgnoreCase("Contact"))
			return new g(name, value);
		if (name.equalsIgnoreCase("Expires"))
			return new com.jalreto.stack.gov.nist.siplite.b.m(name, value);
		return new p(name, value);
	}

	/** Returns the long form of a compact header name. */
	public static String longName(String name) {
		for (int i = 0; i < COMPACT.length; i += 2)
			if (COMPACT[i].equalsIgnoreCase(name))
				return COMPACT[i + 1];
		return name;
	}
}
