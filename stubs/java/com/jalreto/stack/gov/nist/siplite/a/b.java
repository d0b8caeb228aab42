// Stand-in for the SIP stack's address factory (gov.nist siplite address AddressFactory), renamed.
package com.jalreto.stack.gov.nist.siplite.a;

import com.jalreto.stack.gov.nist.a.m;

/**
 * Parses addresses and URIs.
 */
public class b {

	/**
	 * Parses an address: "*", a bare URI, or [display name] &lt;uri&gt;.
	 */
	public static a a(String text) throws m {
		if (text == null)
			throw new m("null address");
		text = text.trim();
		a address = new a();
		if (text.equals("*")) {
			address.type = a.WILD_CARD;
			return address;
		}
		int lt = text.indexOf('<');
		if (lt < 0) {
			address.a(b(text));
			return address;
		}
		int gt = text.indexOf('>', lt);
		if (gt < 0)
			throw new m("Missing '>': " + text);
		String name = text.substring(0, lt).trim();
		if (name.length() > 1 && name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"')
			name = name.substring(1, name.length() - 1);
		address.a(name.length() == 0 ? null : name);
		address.a(b(text.substring(lt + 1, gt)));
		return address;
	}

	/**
	 * Parses a URI: sip:, sips:, tel:, or any other scheme kept as text.
	 */
	public static j b(String text) throws m {
		if (text == null)
			throw new m("null URI");
		text = text.trim();
		int colon = text.indexOf(':');
		if (colon <= 0)
			throw new m("No scheme in URI: " + text);
		String scheme = text.substring(0, colon).toLowerCase();
		String rest = text.substring(colon + 1);
		if (scheme.equals("sip") || scheme.equals("sips"))
			return new g(scheme, rest);
		if (scheme.equals("tel"))
			return new h(rest);
		return new j(scheme, rest);
	}
}
