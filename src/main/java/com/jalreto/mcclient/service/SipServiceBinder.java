/*
 * Binder-side stub: each remote call is forwarded to the owning SipService, to its static members,
 * or to its collaborators such as licenseControl and sipManager. start, stop and restart are
 * synchronized on the binder, so they never interleave with one another, while the other methods
 * take no binder lock. Listeners go into the static listenerRegistry, which the whole service
 * class shares.
 */
package com.jalreto.mcclient.service;

import android.os.Message;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.signal.CallHistory;
import com.jalreto.mcclient.sip.CallManager;
import com.jalreto.features.AppUtils;

import java.io.File;

// Provides RPC stubs for clients to manipulate service state.
final class SipServiceBinder extends SipServiceStub {
    final SipService service;
    
   	SipServiceBinder(SipService service) {
		super();
		this.service = service;
	}

	/** Starts the service. */
    @Override
    public final synchronized void start() {
    	// Synchronized with stop and restart, so a start cannot run in the middle of either.
    	service.startService();
    }

    /** Adds a listener for updates. */
    @Override
    public final void addListener2(final SipListener listener) {
        AppLog.logDebug("SipService", "addListener() called");
        // Null listeners are ignored without error.
        if (listener != null) {
            SipService.listenerRegistry.addListener(listener);
        }
    }

    /** Starts a call. */
    @Override
    public final void makeCall(final String callee) {
    	// Routes to service.dial, not to the service's own makeCall.
    	service.dial(callee);
    }

    @Override
    public final void sendDtmf(final String callId, final int keyPressCode) {
    	service.sendDtmf(callId, keyPressCode);
    }

    /** Mutes the user or the line. */
    @Override
    public final void setMute(final String callId, final boolean muteState) {
    	service.setMute(callId, muteState);
    }

    /** Temporarily saves option changes until they are committed. */
    @Override
    public final void setOption(final String remark, final boolean onoff, final int key_level) {
        // Holding optionLock makes the text, flag and level change together for any reader that
        // takes the same lock.
        synchronized (service.optionLock) {
            service.optionLock.setOptionText(remark);
            service.optionLock.setOptionEnabled(onoff);
            service.optionLock.setOptionLevel(key_level);
        }
    }

    /** Stops the service. */
    @Override
    public final synchronized void stop() {
    	// Uses the same lock as start, so a stop waits for any start or restart already in
    	// progress.
    	service.stopService();
    }

    /** Removes a listener for updates. */
    @Override
    public final void removeListener2(final SipListener listener) {
        AppLog.logDebug("SipService", "removeListener() called");
        if (listener != null) {
            SipService.listenerRegistry.removeListener(listener);
        }
    }

    /** Cancels a pending call. */
    @Override
    public final void cancelCall(final String callId) {
    	service.cancelCall(callId);
    }

    /** Register the SIP client with a registry. */
    @Override
    public final void register() {
        AppLog.logDebug("SipService", "register called");
        // With a manager, registration happens only when CallManager allows it; without one, the
        // service is started instead of registering directly.
        if (service.sipManager != null) {
            if (CallManager.isRegistrable()) service.sipManager.register();
        } else {
            service.startService();
        }
    }

    /** Puts the call on hold. */
    @Override
    public final void holdCall(final String callId) {
    	service.holdCall(callId);
    }

    /** Renews the SIP registration. */
    @Override
    public final void reRegister() {
        AppLog.logDebug("SipService", "reRegister called");
        // Nothing happens when there is no manager. With registration enabled, the existing
        // registration is renewed; otherwise a first registration is attempted if allowed.
        if (service.sipManager != null) {
            if (SipService.isRegistrationEnabled()) {
                service.sipManager.reRegister();
            } else if (CallManager.isRegistrable()) {
                service.sipManager.register();
            }
        }
    }

    /** Posts the number to the service's handler. */
    @Override
    public final void transferCall(final String number) {
        // The transfer is queued as message 18 with the number, so it runs later on callHandler's
        // thread and this call returns at once.
        Message message = service.callHandler.obtainMessage();
        message.what = 18;
        message.obj = number;
        service.callHandler.sendMessage(message);
    }

    /** Unregister the SIP client. */
    @Override
    public final void unregister2() {
        AppLog.logDebug("SipService", "unregister() called");
        service.unregister();
    }

    /**
     * Activate the client.
     * <p>
     * On success the expiration timer is stopped and the client registers with the SIP server.
     *
     * @param licenseKey The license key
     *
     * @return True if the update is successful
     */
	@Override
	public final boolean activate(final String licenseKey) {
		AppLog.logDebug("SipService", "activate() called + " + licenseKey);
		final boolean response = service.licenseControl.activate(licenseKey);

		if (response) {
			// A successful activation also stops the expiration countdown; unlike register, this
			// path registers without checking CallManager.isRegistrable.
			service.licenseControl.stopExpirationTimer();

			if (service.sipManager != null) {
				service.sipManager.register();
			}
		}

		AppLog.logDebug("SipService", "activate() result: " + response);
		return response;
	}

    /** Stops then starts SIP service. */
    @Override
    public final synchronized void restart() {
        // A stopped service is just started, since there is nothing to restart.
        if (!service.running) {
            AppLog.logDebug("SipService", "restart called but not running");
            service.startService();
        } else {
            AppLog.logDebug("SipService", "restart called");
            service.restartService();
        }
    }

    /** Rejects call. */
	@Override
	public final void rejectCall(final String banner) {
		service.rejectCall(banner);
	}

    /** Returns whether the SIP service is running. */
	@Override
	public final boolean isRunning() {
		return service.running;
	}

    /** Returns the current registration mode. */
	@Override
	public final int getRegistrationMode() {
		int returnValue;

     	// Modes are 0 with registration disabled, 1 when partial and 2 otherwise; the disabled
     	// check comes first, so a partial setup with registration off still reports 0.
     	if (!SipService.isRegistrationEnabled()) {
     	    AppLog.logInfo("SipService", "NO_REGISTRATION_MODE");
     	    returnValue = 0;
     	} else if (service.isPartialRegistration()) {
     	    AppLog.logInfo("SipService", "PARTIAL_REGISTRATION_MODE");
     		returnValue = 1;
     	} else {
     	    AppLog.logInfo("SipService", "FULL_REGISTRATION_MODE");
            returnValue = 2;
     	}

		return returnValue;
	}

    /** Returns the mute flag's current state. */
    @Override
    public final boolean isMuted() {
    	return service.isMuted();
    }

    /** Returns the hold flag's current state. */
	@Override
	public final boolean isOnHold() {
    	return service.isOnHold();
    }

	@Override
	public final void enableSpeaker() {
		service.enableSpeaker();
	}

	@Override
	public final void disableSpeaker() {
		service.disableSpeaker();
	}

    /** Returns the current call's start time in milliseconds, or 0 if there is none. */
	@Override
	public final long getUptime() {
		long returnValue = 0;

        // getTime gives epoch milliseconds, so callers receive a start instant rather than an
        // elapsed duration.
        if (service.callTimer != null && service.callTimer.startDate != null) returnValue = service.callTimer.startDate.getTime();
	    	
	    return returnValue;
	}

    /** Getter for signaling state. */
	@Override
	public final CallHistory getSignalingState() {
        // Logs the raw signalingState field, while the value returned comes from
        // getSignalingState.
        AppLog.logDebug("SipService", "getSignalingState() called : mCurrentSignalingState: " + String.valueOf(service.signalingState));
        return service.getSignalingState();
	}

	/** Returns the stored license key, clearing it if it is not valid. */
	@Override
	public final String getLicenseKey() {
		String returnValue = service.licenseControl.readStoredKey();
		// An invalid key is wiped from three places: the license control, the settings store and
		// the file named by appending ce to the app directory string.
		if (!service.licenseControl.isKeyValid(returnValue)) {
			service.licenseControl.saveLicenseKey("");
			SettingsStore.setLicenseKey(SipService.getInstance(), "");
			LicenseControl.writeToFile(new File(AppUtils.getAppDirectory() + "ce"), "");
			returnValue = "";
		}
		return returnValue;
	}

	/** Returns whether this client still needs a valid license. */
    @Override
    public final boolean isActivationRequired() {
        boolean activationRequired = false;
        
        // The check is skipped only when the device and the settings are both license exempt.
        if (AppUtils.isLicenseExemptDevice() == false || AppSettings.isLicenseExempt() == false) {
        	String keyFromLicenseFile = service.licenseControl.readStoredKey();
            AppLog.logDebug("SipService", "keyFromLicenseFile: " + keyFromLicenseFile);
            
        	// Activation is then required when the key is invalid and either the client is not
        	// activated or a key is stored; an activated client with no stored key needs nothing.
        	if (!service.licenseControl.isActivated2() || !AppUtils.isEmpty(keyFromLicenseFile)) {
        		if (!service.licenseControl.isKeyValid(keyFromLicenseFile)) {
            		activationRequired = true;
        		}
            }
		}

        return activationRequired;
	}

    @Override
    public final boolean isOptionEnabled() {
        // A missing option holder counts as disabled, and this read takes no lock.
        if (service.optionLock != null) {
        	return service.optionLock.isOptionEnabled();
		} else {
    	    return false;
        }
	}

    /** Returns whether this client is registered and available. */
	@Override
	public final boolean isReady() {
		// Readiness comes from the service's signalingStatus instance, while isEnabled below uses
		// a static check.
		return service.signalingStatus.isReady();
	}

    /** Returns whether this client is allowed. */
	@Override
	public final boolean isEnabled() {
		return SignalingStatus.isEnabled();
	}

	/** Returns whether the SIP client is secured. */
    @Override
    public final boolean isSecure() {
        return service.secure;
    }

    /** Returns whether this client's license has expired. */
	@Override
	public final boolean isLicenseExpired() {
		// Expiry is a static LicenseControl check, not tied to this service's licenseControl
		// instance.
		return LicenseControl.isExpired();
	}
}
