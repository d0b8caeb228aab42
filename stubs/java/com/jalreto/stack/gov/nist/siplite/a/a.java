// Stand-in for the SIP stack's address class (gov.nist siplite address Address), renamed.
package com.jalreto.stack.gov.nist.siplite.a;

/**
 * A display name and a URI, as in From, To and Contact.
 */
public class a {

	/** "name" &lt;uri&gt; form */
	public static final int NAME_ADDR = 1;
	/** bare uri form */
	public static final int ADDRESS_SPEC = 2;
	/** "*" */
	public static final int WILD_CARD = 3;

	int type = ADDRESS_SPEC;
	String displayName;
	j uri;

	public a() {
	}

	/** Sets the display name. */
	public void a(String displayName) {
		this.displayName = displayName;
		type = NAME_ADDR;
	}

	/** Sets the URI. */
	public void a(j uri) {
		this.uri = uri;
	}

	/** Returns the address type, NAME_ADDR, ADDRESS_SPEC or WILD_CARD. */
	public int c() {
		return type;
	}

	/** Returns the display name, or null. */
	public String e() {
		return displayName;
	}

	/** Returns the host of a SIP URI, or null. */
	public String g() {
		return uri != null && uri.m() ? ((g) uri).getHost() : null;
	}

	/** Returns the URI. */
	public j i() {
		return uri;
	}

	public String toString() {
		if (type == WILD_CARD)
			return "*";
		if (type == ADDRESS_SPEC)
			return String.valueOf(uri);
		return (displayName == null ? "" : "\"" + displayName + "\" ") + "<" + uri + ">";
	}
}
