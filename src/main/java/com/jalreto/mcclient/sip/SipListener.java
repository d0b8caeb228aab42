package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.gov.nist.siplite.aa;

/**
 * Lets the superclass handle each event first. It then reports timeouts and error codes to the
 * service as failures, and has the service clear session state when stopped.
 */
public final class SipListener extends InfoMessage {
    
	@Override
	public final void onTimeout(final aa event) {
		super.onTimeout(event);
		SipService.getInstance().handleFailure();
	}

	@Override
	public final void onStopped() {
		super.onStopped();
		SipService.getInstance().clearSessionState();
	}

	@Override
	public final void onError(final int code) {
		super.onError(code);
		SipService.getInstance().handleFailure();
	}
	
}
