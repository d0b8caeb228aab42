// Stand-in for the SIP stack's tel: URL class (gov.nist siplite address TelURL), renamed.
package com.jalreto.stack.gov.nist.siplite.a;

import com.jalreto.stack.gov.nist.a.l;
import com.jalreto.stack.gov.nist.a.m;

/**
 * A tel: URL: number;postd=digits;parameters.
 */
public class h extends j {

	private String number;
	private final l params = new l();

	/**
	 * Parses the part after "tel:".
	 */
	h(String text) throws m {
		super("tel", text);
		int semi = text.indexOf(';');
		if (semi >= 0) {
			params.parse(text.substring(semi + 1), ';');
			text = text.substring(0, semi);
		}
		if (text.length() == 0)
			throw new m("No phone number");
		number = text;
	}

	/** Returns the phone number. */
	public String c() {
		return number;
	}

	/** Sets the post-dial digits. */
	public void a(String postDial) {
		params.a("postd", postDial);
	}

	/** Sets the phone number. */
	public void b(String number) {
		this.number = number;
	}

	public String toString() {
		return "tel:" + number + params.encode(';');
	}
}
