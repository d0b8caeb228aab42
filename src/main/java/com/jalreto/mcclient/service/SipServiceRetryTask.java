/*
 * handleRetry finishes before the static sendStatus call reports code 10 with an empty message.
 */
package com.jalreto.mcclient.service;

// Runs the service's retry handling and then sends status 10.
final class SipServiceRetryTask implements Runnable {
	final SipService service;
	SipServiceRetryTask(SipService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.handleRetry();
		SipService.sendStatus(10, "");
	}
}
