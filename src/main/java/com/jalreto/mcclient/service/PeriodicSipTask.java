/*
 * Each timer tick calls enableSpeaker on the service, on the Timer's own thread rather than the
 * main thread.
 */
package com.jalreto.mcclient.service;

import java.util.TimerTask;

final class PeriodicSipTask extends TimerTask {
	final SipService service;
	PeriodicSipTask(SipService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.enableSpeaker();
	}
}
