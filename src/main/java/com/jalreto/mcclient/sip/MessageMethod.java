package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.stack.gov.nist.debug.DebugFlags;

/**
 * <p>Title: MessageMethod</p>
 *
 * <p>Description: SIP MESSAGE Method</p>
 *
 */
public final class MessageMethod extends SipResponseListener {
    /**
     * Class constructor, passes string based SIP method designator to parent class
     */
    public MessageMethod() {
        // Passes the exact SIP method token so the parent can match responses to MESSAGE requests.
        super("MESSAGE");
    }

    /**
     * Upon successful response from SIP server, prints debug message
     *
     * @see SipResponseListener#onSuccess
     */
    @Override
    public final void onSuccess() {
		// The parent handler runs first so its success handling is kept before the debug line is
		// written.
		super.onSuccess();
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
            		1,
                "Message sent OK");
        }
    }

    /**
     * Upon error notification from associated response handler, prints debug status code
     *
     * @param statusCode int
     */
    @Override
	public final void onError(int statusCode) {
        // Failures are only logged in debug builds; nothing is retried or reported to the user
        // here.
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
            		3,
              "Failed to send IM, SIP status code: " + statusCode);
        }
    }

}
