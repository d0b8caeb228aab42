/*
 * Holds the state and lifetime of one PUBLISH, which SipStack.sendPublish reads through
 * getExpires, and turns the outcome into PresenceManager calls. A success reports the state and
 * schedules the next publish with the same lifetime. A final error or a timeout reports a failure.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.chat.PresenceManager;
import com.jalreto.stack.gov.nist.siplite.aa;

/**
 * The own presence state of a PUBLISH and the handler of its response: the presence manager is
 * told whether the state was published, and a published state is refreshed before it expires.
 * A PUBLISH with lifetime 0 withdraws the state.
 */
public final class PresenceInfo extends SipResponseListener {

	/** The presence state published, 1 online to 5 offline. */
	private final int state;

	/** The lifetime of the publication in seconds, 0 to withdraw it. */
	private final int expires;

	public PresenceInfo(final int state, final int expires) {
		super("PUBLISH");
		this.state = state;
		this.expires = expires;
	}

	/**
	 * @return the lifetime of the publication in seconds, 0 to withdraw it
	 */
	public int getExpires() {
		return expires;
	}

	/** Reports the state, or -1 for a withdrawn one, to the presence manager. */
	private void report(final boolean published) {
		// Example: state 2 with expires 3600 is reported as 2, and any state with expires 0 as -1.
		PresenceManager.onPublishResponseReceived2(published, expires == 0 ? -1 : state);
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		report(true);
		PresenceManager.schedulePublish(expires);
	}

	@Override
	public void onError(final int responseCode) {
		super.onError(responseCode);
		// provisional responses are followed by the final one
		if (responseCode >= 200) {
			report(false);
		}
	}

	@Override
	public void onTimeout(final aa sipRequest) {
		super.onTimeout(sipRequest);
		// SipStack also raises a timeout when the PUBLISH could not be sent, so that case is
		// reported as a failure too.
		report(false);
	}
}
