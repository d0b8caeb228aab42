/*
 * Hands registration broadcasts to the registration state machine owned by the SIP service's
 * manager. Each recognised action leads to a single call on that machine, either a registration
 * refresh or a reconnect, and any other action does nothing.
 */
package com.jalreto.mcclient.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.service.SipService;

/**
 * Passes the registration intents on to the registration state machine.
 */
public class RegistrationBroadcastReceiver extends BroadcastReceiver {
	
	private static final String TAG = "RegistrationBroadcastReceiver";
    
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			final String action = intent.getAction();

			// for intent actions send to the registration machine
			final RegStateMachine regMachine = SipService.getSipManager().registrationStateMachine;

			// The machine may not exist yet, so the broadcast is logged and dropped rather than
			// kept for later.
			if(regMachine == null) {
				AppUtils.log(TAG, "Error, no registration state machine available yet.", LogLevel.ERROR);
				return;
			}
			
			// Actions are matched ignoring case, and the error-handling action takes the same
			// reconnect path as the reconnect action.
			if ("com.jalreto.mcclient.REGISTRATION_NORMAL".equalsIgnoreCase(action)) {
				// time to refresh registration
				AppUtils.log(TAG, "Time to refresh registration...", LogLevel.INFO);
				regMachine.refreshRegistration();
                
			} else if ("com.jalreto.mcclient.REGISTRATION_RECONNECT".equalsIgnoreCase(action)) {
				// trying to reconnect
				AppUtils.log(TAG, "trying to reconnect now.", LogLevel.INFO);
				regMachine.reconnect();
			} else if("com.jalreto.mcclient.REGISTRATION_ERROR_HANDLING".equalsIgnoreCase(action)) {
				AppUtils.log(TAG, "Trying to register again after last register failed.", LogLevel.INFO);

				regMachine.reconnect();
			}
			
		} catch (Exception ex) {
			// Any exception thrown while dispatching is logged here instead of propagating out of
			// onReceive.
			AppUtils.logException(TAG, "Exception when trying to handle registration intent: ", ex);
		}
	}
}
