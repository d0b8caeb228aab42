package com.jalreto.RadioManager.Service;

import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.CallManager;

import java.util.TimerTask;

// Hangs up a call that is still active when the connection has not come back after the delay.
final class HangupTask extends TimerTask {

	/** The service that scheduled this task. */
	final NetworkManagerService service;

	/**
	 * Creates the hangup task for the related service which is passed as
	 * a reference.
	 *  
	 */
	HangupTask(NetworkManagerService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		AppLog.logDebug("NetworkManagerService", "onConnectionLost(): hangup call.");
		// Checks again at run time: the connection may have returned or the call ended during the
		// delay.
		if (!CallManager.isConnectionRestored() && CallManager.isCallActive()) {
			// Assumes the SipService instance is still there when the timer fires.
			SipService.getInstance().endCall();
		}
	}
}
