// Stand-in for the SIP stack's Contact header (gov.nist siplite header ContactHeader), renamed.
package com.jalreto.stack.gov.nist.siplite.b;

import com.jalreto.stack.gov.nist.a.m;

/**
 * A Contact header; its parameters hold e.g. ";expires=".
 */
public class g extends p {

	g(String name, String value) throws m {
		super(name, value);
	}
}
