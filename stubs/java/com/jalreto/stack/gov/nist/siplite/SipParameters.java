// Stand-in for the SIP stack's connection parameter set (WiFi or cellular bearer), under its
// readable name; c_2 is the same class under its renamed form.
package com.jalreto.stack.gov.nist.siplite;

/**
 * The bearer a connection goes over: WiFi or GPRS (cellular).
 */
public class SipParameters {

	private final boolean wifi;

	SipParameters(boolean wifi) {
		this.wifi = wifi;
	}

	/** Parameters for connections over WiFi. */
	public static SipParameters wifiParams() {
		return c_2.e();
	}

	/** Parameters for connections over GPRS. */
	public static SipParameters gprsParams() {
		return c_2.f();
	}

	public boolean isWifi() {
		return wifi;
	}

	public boolean isGprs() {
		return !wifi;
	}

	/**
	 * Returns the text appended to a connection URL. Android picks the bearer itself, so there
	 * is none.
	 */
	public String getConnectionSuffix() {
		return "";
	}
}
