package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.stack.gov.nist.debug.DebugFlags;

/**
 * <p>Title: InfoMethod</p>
 *
 * <p>Description: Method that listens responses to sent SIP INFO notifications.
 *</p>
 */
public final class InfoMethod extends SipResponseListener {
    /**
     * Class constructor, passes string based SIP method designator to parent class
     */
    public InfoMethod() {
        // The method name is the key the parent class uses to match responses, so it must stay the
        // exact SIP token "INFO".
        super("INFO");

    }

    /**
     * Upon error notification from associated response handler, prints debug status code
     *
     * @param statusCode int
     */
    @Override
	public final void onError(int statusCode) {
        // Only failures are reported; a successful response falls through to the parent's default
        // handling.
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
            		3,
                "Unexpected response code from SIP INFO: " + statusCode +
                " Check that network supports simultaneous voice/data." +
                "  Check if GSM # correctly configured on FMC server.");
        }
    }

}
