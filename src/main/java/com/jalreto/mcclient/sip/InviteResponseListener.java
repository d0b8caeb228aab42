/*
 * Drives an outgoing call from the answers to its INVITE. A 180 or 183 tells the service the peer
 * is ringing, and a 2xx stores the dialog, starts the audio and sends the ACK. A first 401 or 407
 * resends the INVITE with credentials. Codes of 300 and above clear the dialog and report a
 * rejection.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.gov.nist.siplite.aa;

import java.io.IOException;

/**
 * Handles the responses to the INVITE of an outgoing call: ringing, acceptance (audio started,
 * ACK sent), a request for credentials, and rejection.
 */
final class InviteResponseListener extends ResponseListener {

	/** Whether the INVITE was already sent again with credentials. */
	private boolean authenticated;

	InviteResponseListener(final CallStateMachine machine) {
		super(machine);
	}

	@Override
	public final void responseReceived(final b resp) {
		try {
			resp.d();
		} catch (IOException e) {
		}
		final int statusCode = resp.j();
		if (statusCode == 180 || statusCode == 183) {
			SipService.getInstance().onOutgoingCallRinging();
		} else if (statusCode / 100 == 2) {
			onSuccess(resp);
		} else if ((statusCode == 401 || statusCode == 407) && !authenticated) {
			authenticated = true;
			SipService.getInstance().sipStack.inviteWithCredentials(resp.p(), this);
		} else if (statusCode >= 300) {
			onFailure(statusCode + " " + com.jalreto.stack.gov.nist.siplite.c.e.a(statusCode));
		}
	}

	@Override
	public final void onTimeout(final aa event) {
		machine.onOutgoingCallFailed();
		SipService.getInstance().onCallEnded();
	}

	@Override
	public final void onFailure(final String errorMessage) {
		SipService.getInstance().sipStack.clearDialog();
		machine.onPeerRejected();
	}

	@Override
	public final void onSuccess(final b resp) {
		SipService.getInstance().sipStack.onInviteAccepted(resp.p());
		// Every 2xx is acknowledged, repeated ones too, but the audio starts only for the first.
		if (!rtpStarted) {
			rtpStarted = true;
			startRtp(resp);
		}
		CallManager.sendAck(resp);
		machine.onPeerAcceptedCall();
	}
}
