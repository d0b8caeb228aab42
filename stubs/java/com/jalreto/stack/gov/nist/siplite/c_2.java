// Stand-in for the SIP stack's connection parameter set under its renamed form (root class "c");
// the same class as SipParameters.
package com.jalreto.stack.gov.nist.siplite;

/**
 * The bearer a connection goes over, with the suffixes of socket and datagram URLs.
 */
public final class c_2 extends SipParameters {

	private static final c_2 WIFI = new c_2(true);
	private static final c_2 GPRS = new c_2(false);

	private c_2(boolean wifi) {
		super(wifi);
	}

	/** WiFi parameters. */
	public static c_2 e() {
		return WIFI;
	}

	/** GPRS parameters. */
	public static c_2 f() {
		return GPRS;
	}

	/** Suffix of a "socket://host:port" URL. */
	public String a() {
		return getConnectionSuffix();
	}

	/** Suffix of a "udp://host:port;localport/" URL. */
	public String b() {
		return getConnectionSuffix();
	}
}
