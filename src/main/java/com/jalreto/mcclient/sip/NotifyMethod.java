package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.stack.gov.nist.debug.DebugFlags;

public final class NotifyMethod extends SipResponseListener {
    /**
	 * Class constructor, passes string based SIP method designator to parent class
	 */
	public NotifyMethod() {
		// Passes the exact SIP token so responses to NOTIFY requests reach this listener.
		super("NOTIFY");
	}

	/**
	 * Upon error notification from associated response handler, prints debug status code
	 * 
	 * @param statusCode
	 *            int
	 */
	@Override
	public final void onError(int statusCode) {
		// Only failures are logged; the hints assume voice and data must work at the same time.
		if (DebugFlags.DEBUG) {
			AppUtils.getLogger().log(
					3,
					"Unexpected response code from SIP NOTIFY: " + statusCode
							+ " Check that network supports simultaneous voice/data."
							+ "  Check if GSM # correctly configured on FMC server.");
		}
	}

}
