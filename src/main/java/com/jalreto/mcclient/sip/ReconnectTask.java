package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.WakeLockManager;

import java.util.TimerTask;

/**
 * Timer task scheduled by ConnectingState after a failed proxy connection.
 */
final class ReconnectTask extends TimerTask {
	
	final ConnectingState connectingState;
	
	final RegStateMachine registration;
	
	ReconnectTask(ConnectingState connectingState, RegStateMachine ctx) {
		super();
		this.connectingState = connectingState;
		this.registration = ctx;
	}
	
	/**
	 * While the registration is active and a wifi or cellular connection
	 * exists, either restarts the registration with the next registrar or
	 * schedules a reconnect after the next retry delay.
	 */
	@Override
	public final void run() {
		// Does nothing if the registration is no longer active or no network exists, which ends
		// the retry chain.
		if (registration.isActive() && (ConnectionStatus.isWifi() || ConnectionStatus.isCellular())) {
			// Trying another registrar comes before any backoff; back-off delays are used only
			// once switching is no longer possible.
			if (RegistrarManager.getInstance().switchToNextRegistrar()) {
				if (com.jalreto.stack.gov.nist.a.c.a) {
					AppUtils.getInstance().log(
						0,
								"Device still connected to the network, trying to register again with next registrar in list.");
				}
				SipService.getInstance().restartRegistration();
			} else {
				int retryDelay = registration.nextRetryDelay();
				// A negative delay means no further retry is scheduled.
				if (retryDelay >= 0) {
					
					if (com.jalreto.stack.gov.nist.a.c.a) {
						AppUtils.getInstance().log(1, "trying to reconnect in " + retryDelay + " ms");
					}
					registration.scheduleReconnect(retryDelay, "com.jalreto.mcclient.REGISTRATION_RECONNECT");
					// The CPU wake lock is released with a timeout, so the device may sleep until
					// the scheduled reconnect.
					WakeLockManager.getInstance().releaseCpuWithTimeout();
				}
			}
		}
	}
	
}
