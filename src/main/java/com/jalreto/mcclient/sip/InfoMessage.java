/*
 * Sends a NOTIFY or INFO message, choosing NOTIFY when the SIP stack reports NOTIFY support. On a
 * received response and on an error it asks the service to refresh the registration state, and on
 * success it calls the service's info-success handler.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;

public class InfoMessage extends SipResponseListener {
    
    public InfoMessage() {
        super(SipService.getInstance().sipStack.isNotifySupported() ? "NOTIFY" : "INFO");
    }

    public InfoMessage(String method) {
        super(method);
    }

    @Override
    public void responseReceived(com.jalreto.stack.a.a.a.a.b sipClientResponse) {
        super.responseReceived(sipClientResponse);
    	SipService.getInstance();
    	SipService.refreshRegistrationState();
	}
	
	@Override
	public void onSuccess() {
		super.onSuccess();
		SipService.getInstance().handleInfoSuccess();
	}

	@Override
	public void onError(int status) {
        super.onError(status);
    	SipService.getInstance();
    	SipService.refreshRegistrationState();
    }
}
