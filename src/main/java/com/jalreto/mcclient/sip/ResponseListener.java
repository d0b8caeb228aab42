/*
 * Shares the call state machine and the rtpStarted flag with each subclass, so a listener that
 * sees several successful answers can start the audio only once. Subclasses decide for each answer
 * whether to call onSuccess, onFailure or startRtp.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.gov.nist.siplite.aa;

/**
 * Base of the listeners of INVITE and re-INVITE responses: the stack's callbacks are handed to
 * responseReceived and onTimeout, and startRtp starts the audio from the SDP of a response.
 */
public abstract class ResponseListener implements com.jalreto.stack.a.a.a.a.c, com.jalreto.stack.a.a.a.a.d {

	/** The call state machine told of the call's events; null for none. */
	protected final CallStateMachine machine;

	/** Set once the audio was started for the response. */
	protected boolean rtpStarted;

	protected ResponseListener(final CallStateMachine machine) {
		this.machine = machine;
	}

	@Override
	public final void a(final b resp) {
		responseReceived(resp);
	}

	@Override
	public final void a(final aa event) {
		onTimeout(event);
	}

	public abstract void responseReceived(b resp);

	public abstract void onTimeout(aa event);

	public abstract void onFailure(String errorMessage);

	public abstract void onSuccess(b resp);

	/** Starts the audio towards the address of the response's SDP. */
	protected void startRtp(final b resp) {
		// The body of the response's p() is passed on as SDP; startMedia logs and returns when it
		// finds no c= or no m=audio line.
		SipService.getInstance().sipStack.startMedia(resp.p().getBody());
	}
}
