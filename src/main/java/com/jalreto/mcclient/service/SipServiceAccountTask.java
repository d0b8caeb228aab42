/*
 * Builds a fresh HttpsCallback from the service's context on every run and passes the int code
 * from sendRequest2 straight to handleReceive.
 */
package com.jalreto.mcclient.service;

// Sends the HTTPS callback request and hands its result to the service.
final class SipServiceAccountTask implements Runnable {
	final SipService service;
	SipServiceAccountTask(SipService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
        final HttpsCallback callback = new HttpsCallback(service.context);
        int rc = callback.sendRequest2();
        service.handleReceive(rc);
    }
}
