/*
 * Answers two questions for the SIP service: isReady reads the live state of the running
 * SipService instance, while isEnabled reads only the settings, so it works even with no service.
 */
package com.jalreto.mcclient.service;

import com.jalreto.mcclient.AppSettings;

/**
 * Whether the client can take and place calls over SIP.
 */
final class SignalingStatus {

	/** Returns whether the client is registered and available. */
	boolean isReady() {
		final SipService service = SipService.getInstance();
		return service != null && service.running && service.sipManager != null
				&& service.sipManager.isRegistered();
	}

	/** Returns whether the settings allow the client to register. */
	static boolean isEnabled() {
		return AppSettings.isRegistrationEnabled();
	}
}
