/*
 * Handles the responses to the GSM line-state NOTIFY messages that GsmLineStateNotifier sends.
 * Each response with a positive interval asks the notifier to schedule the next refresh; timeouts
 * and errors are logged.
 */
package com.jalreto.mcclient.service;

import com.jalreto.mcclient.sip.SipResponseListener;
import com.jalreto.stack.gov.nist.siplite.aa;
import com.jalreto.stack.sip.api.message.event.ResponseEvent;

/**
 * Custom SIP listener for notifying server about GSM call state change.
 * 
 */

public final class NotifyResponseListener extends SipResponseListener {

	private static final String TAG = "GsmLineStateResponseListener";

	/**
	 * Refresh interval in seconds; the next NOTIFY is scheduled after half of
	 * it. Zero disables refreshing.
	 */
	private int interval;

	public NotifyResponseListener() {
		super("NOTIFY");
		interval = GsmLineStateNotifier.NOTIFY_INTERVAL_SECONDS;
	}

	/**
	 * Resets the inherited response flag before this listener is used for a new NOTIFY.
	 */
	void clearPending() {
		responseReceived = false;
	}

	public final int getInterval() {
		return interval;
	}

	protected final void setInterval(int interval) {
		this.interval = interval;
	}

	@Override
    public final void onResponse(ResponseEvent responseEvent) {
        // Zero, which is set for the "inactive" message, ends the refresh cycle;
        // GsmLineStateNotifier halves a positive value when scheduling.
        if (getInterval() > 0) {
            GsmLineStateNotifier.scheduleNotify2(getInterval());
        }
        super.onResponse(responseEvent);
    }

	@Override
    public final void onTimeout(aa timeoutEvent) {
        AppLog.logWarning(TAG, "------timeout------");
        super.onTimeout(timeoutEvent);
    }

	@Override
    public final void onSuccess() {
        super.onSuccess();
        AppLog.logDebug(TAG, "Message sent OK");
    }

	@Override
	public final void onError(int statusCode) {
		AppLog.logError(
				TAG,
				(new StringBuilder(
						"Failed to send NOTIFY, SIP status code: ")).append(
						statusCode).toString());
	}

}
