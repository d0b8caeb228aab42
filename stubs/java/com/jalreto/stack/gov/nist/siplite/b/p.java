// Stand-in for the SIP stack's header base class (gov.nist siplite header Header), renamed.
package com.jalreto.stack.gov.nist.siplite.b;

import com.jalreto.stack.gov.nist.a.l;
import com.jalreto.stack.gov.nist.a.m;

/**
 * One header: a name, a value and the ";name=value" parameters after the value.
 */
public class p {

	/** the value without parameters */
	public String aq;

	/** the header name */
	public String ar;

	/** the parameters */
	protected final l params = new l();

	/**
	 * Parses the value; parameters start at the first ';' outside quotes and &lt;&gt;.
	 */
	protected p(String name, String value) throws m {
		ar = name;
		int semi = l.indexOf(value, ';', 0);
		if (semi >= 0) {
			params.parse(value.substring(semi + 1), ';');
			value = value.substring(0, semi);
		}
		aq = value.trim();
	}

	/** Returns the header name. */
	public String j() {
		return ar;
	}

	/** Returns the value with its parameters. */
	public Object c() {
		return aq + params.encode(';');
	}

	/** Returns the parameters. */
	public l b_() {
		return params;
	}

	public String toString() {
		return ar + ": " + c();
	}
}
