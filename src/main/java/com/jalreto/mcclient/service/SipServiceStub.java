/*
 * Abstract binder whose subclass supplies every SIP operation, from start and registration through
 * call control, audio and licensing. The few concrete methods only derive client-facing answers
 * from the abstract ones, so changing a subclass's isRunning, isReady or unregister2 also changes
 * isStarted, getState or logoff.
 */
package com.jalreto.mcclient.service;

import android.os.Binder;
import android.os.RemoteException;

import com.jalreto.mcclient.service.signal.CallHistory;

/**
 * Binder-side skeleton of the SIP service. The client lives in the same process, so the
 * ServiceConnector calls these methods directly on the binder it gets from onBind.
 */
public abstract class SipServiceStub extends Binder {

	public SipServiceStub() {
		super();
	}

	public abstract void start();

	public abstract void addListener2(SipListener listener);

	public abstract void makeCall(String callee);

	public abstract void sendDtmf(String callId, int keyPressCode);

	public abstract void setMute(String callId, boolean muteState);

	public abstract void setOption(String remark, boolean onoff, int keyLevel);

	public abstract void stop();

	public abstract void removeListener2(SipListener listener);

	public abstract void cancelCall(String callId);

	public abstract void register();

	public abstract void holdCall(String callId);

	public abstract void reRegister();

	public abstract void transferCall(String number);

	public abstract void unregister2();

	public abstract boolean activate(String licenseKey);

	public abstract void restart();

	public abstract void rejectCall(String banner);

	public abstract boolean isRunning();

	public abstract int getRegistrationMode();

	public abstract boolean isMuted();

	public abstract boolean isOnHold();

	public abstract void enableSpeaker();

	public abstract void disableSpeaker();

	public abstract long getUptime();

	public abstract CallHistory getSignalingState();

	public abstract String getLicenseKey();

	public abstract boolean isActivationRequired();

	public abstract boolean isOptionEnabled();

	public abstract boolean isReady();

	public abstract boolean isEnabled();

	public abstract boolean isSecure();

	public abstract boolean isLicenseExpired();

	/** Same as isRunning, for clients. */
	public boolean isStarted() throws RemoteException {
		return isRunning();
	}

	/** Returns 0 while the client is not logged on to the SIP server, else 1. */
	public int getState() {
		// Only isReady decides the result, so a running service that reports isReady false still
		// yields 0, whatever getRegistrationMode returns.
		return isReady() ? 1 : 0;
	}

	/** Logs off from the SIP server. */
	public void logoff() {
		// A subclass changes logging off only by overriding unregister2 or this method; nothing
		// else happens here.
		unregister2();
	}
}
