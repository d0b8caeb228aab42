/*
 * Keeps the current registration state object and hands every registration event to it, so the
 * states choose the next step. This class owns the data they share: retry counters and delays, the
 * bearer, the connection parameters and the SipStack that sends REGISTER. Answers arrive from
 * SipStack through onRegistered, onAuthenticationRequired, onFailureResponse and
 * onRequestReceived, and network changes arrive through the Wi-Fi and mobile callbacks. Every
 * state change goes through setState, which logs it and tells the listener, and refreshes run as
 * alarms delivered to RegistrationBroadcastReceiver. register must run before reconnect and
 * nextRetryDelay do anything, and stop turns them off again.
 */
package com.jalreto.mcclient.sip;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.gov.nist.siplite.SipParameters;

/**
 * The registration state machine ("FmcRegistrationStateMachine"): it hands each registration event
 * to its current state and tells its listener when the registration state changes.
 */
public final class RegStateMachine {

	private static final String TAG = "FmcRegistrationStateMachine";

	/** Alarm action of the refresh before the registration expires. */
	static final String ACTION_REFRESH = "com.jalreto.mcclient.REGISTRATION_NORMAL";

	/** Longest wait between two reconnect attempts. */
	private static final int MAX_RETRY_DELAY = 300000;

	/**
	 * The start state, entered again by stop and reconnect; getState reports it as 0.
	 */
	final RegistrationState registration = new NotConnectedState();

	final RegistrationState connectingState = new ConnectingState();

	final RegistrationState notRegisteredState = new NotRegisteredState();

	/**
	 * Holds a RegisteringState; entering it makes setState call onRegistering, and getState
	 * reports it as 2.
	 */
	final RegistrationState unregisteredState = new RegisteringState();

	final RegistrationState registeredState = new RegisteredState();

	final RegistrationState deRegisteringState = new DeRegisteringState();

	final RegistrationState failedState = new RegistrationFailedState();

	/** The current state. */
	RegistrationState state = registration;

	/** The bearer parameters of the current connection. */
	SipParameters sipParams;

	/**
	 * Counts the delays handed out by nextRetryDelay; a 200 OK in RegisteringState resets it
	 * together with retryDelay and failedAttempts.
	 */
	int retryCount;

	int gprsRetryCount;

	int failedAttempts;

	/** The wait before the next reconnect in ms, 0 while no reconnect is pending. */
	int retryDelay;

	long lastRegisterTime;

	long lastChangeTime;

	/** A REGISTER is to follow once the connection to the proxy is up. */
	boolean needsRegister;

	public boolean reconnecting;

	final NetworkStatus networkStatus = new NetworkStatus();

	/** Sends the REGISTER requests and holds the connection to the proxy. */
	final SipStack registrationClient;

	/** Told when the registration state changes. */
	RegistrationStateAdapter listener;

	private boolean registering;

	private boolean active;

	public RegStateMachine(final SipStack registrationClient) {
		this.registrationClient = registrationClient;
		registrationClient.registrationStateMachine = this;
		listener = new RegistrationStateChangeListener(this);
	}

	/** Connects to the proxy with the parameters and registers. */
	static void connectAndRegister(final RegStateMachine rsm, final SipParameters params) {
		// needsRegister is set before the state sees the connect. connectToProxy reads rsm.state
		// afresh, so whatever state onConnect2Proxy leaves the machine in gets the result and then
		// onStartReg.
		rsm.needsRegister = true;
		rsm.state.onConnect2Proxy(rsm, params);
		connectToProxy(rsm, params);
	}

	/** Opens the connection to the proxy and tells the state whether it is up. */
	static void connectToProxy(final RegStateMachine rsm, final SipParameters params) {
		rsm.sipParams = params;
		if (rsm.registrationClient.connect(params)) {
			rsm.state.onConnected2Proxy(rsm);
			// needsRegister is cleared before onStartReg, so a connect sends at most one REGISTER;
			// a failed connect leaves it set for the next attempt.
			if (rsm.needsRegister) {
				rsm.needsRegister = false;
				rsm.state.onStartReg(rsm);
			}
		} else {
			rsm.state.onConnection2ProxyFailed(rsm);
		}
	}

	final void transitionTo(final RegistrationState newState) {
		setState(newState);
	}

	/**
	 * lastChangeTime moves even when the state stays the same, but only real changes are logged
	 * and reach the listener. A move to notRegisteredState from connectingState is not reported
	 * and leaves the refresh alarm set; from any other state it cancels the refresh and calls
	 * onUnregistered.
	 */
	final synchronized void setState(final RegistrationState newState) {
		final RegistrationState oldState = state;
		state = newState;
		lastChangeTime = AppSettings.now();
		if (oldState == newState) {
			return;
		}
		AppUtils.log(TAG, oldState + " -> " + newState, LogLevel.DEBUG);
		if (newState == unregisteredState) {
			listener.onRegistering();
		} else if (newState == registeredState) {
			listener.onRegistrationUpdate(registrationClient.getRegistrar(), null);
		} else if (newState == failedState) {
			listener.onFailed();
		} else if (newState == notRegisteredState && oldState != connectingState) {
			cancelAlarm(ACTION_REFRESH);
			listener.onUnregistered();
		}
	}

	/** Starts the registration. */
	public void register() {
		// Sets active, which reconnect and nextRetryDelay require; stop clears it.
		active = true;
		state.onStartReg(this);
	}

	/** Renews the registration: with a REGISTER while registered, else over a new connection. */
	public void reRegister() {
		if (isRegistered()) {
			state.onStartReg(this);
		} else {
			reconnect();
		}
	}

	/** Ends the registration. */
	public void unregister() {
		cancelAlarm(ACTION_REFRESH);
		state.onStartUnreg(this);
	}

	/** Stops the machine: no more reconnects, and the connection is closed. */
	public void stop() {
		active = false;
		cancelAlarm(ACTION_REFRESH);
		registrationClient.unregister(this);
		setState(registration);
	}

	/** Drops the connection and connects and registers anew. */
	public void reconnect() {
		if (!active) {
			return;
		}
		// reconnecting stays true until a 200 OK in RegisteringState clears it.
		reconnecting = true;
		registrationClient.unregister(this);
		setState(registration);
		state.onStartReg(this);
	}

	/** The registration is about to expire: renews it. */
	public void refreshRegistration() {
		state.onRegExpire(this);
	}

	final boolean isRegistering() {
		return registering;
	}

	final void setRegistering(final boolean registering) {
		this.registering = registering;
	}

	/** Whether the machine runs and may reconnect. */
	final boolean isActive() {
		return active;
	}

	/** Returns the wait before the next reconnect in ms, growing each time; -1 when stopped. */
	final int nextRetryDelay() {
		if (!active) {
			return -1;
		}
		retryCount++;
		// The delay doubles from 5000 ms up to MAX_RETRY_DELAY: 5000, 10000, 20000, 40000, 80000,
		// 160000, then 300000 for every later try, until a 200 OK sets retryDelay back to 0.
		retryDelay = retryDelay == 0 ? 5000 : Math.min(retryDelay * 2, MAX_RETRY_DELAY);
		return retryDelay;
	}

	/** Sends the action to RegistrationBroadcastReceiver after the delay, also from sleep. */
	final void scheduleReconnect(final int delayMs, final String action) {
		final Context context = SipService.getContext();
		final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device. An alarm with an
		// equal PendingIntent replaces the one set earlier, so each action has at most one pending
		// alarm.
		alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs,
				alarmIntent(context, action));
	}

	private void cancelAlarm(final String action) {
		final Context context = SipService.getContext();
		if (context != null) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
					.cancel(alarmIntent(context, action));
		}
	}

	private static PendingIntent alarmIntent(final Context context, final String action) {
		// The request code 0, the action and the receiver class make the same PendingIntent for
		// scheduling and cancelling, which is how cancelAlarm finds the alarm set by
		// scheduleReconnect.
		return PendingIntent.getBroadcast(context, 0,
				new Intent(action).setClass(context, RegistrationBroadcastReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public boolean isRegistered() {
		return state == registeredState;
	}

	final boolean isUnregistered() {
		return state == notRegisteredState;
	}

	final boolean isRegistrationFailed() {
		return state == failedState;
	}

	/** Returns how far the registration got: 2 and more once authentication has started. */
	final int getState() {
		// Example: connectingState and notRegisteredState both give 1, and failedState or any
		// state not listed gives 5.
		if (state == registration) {
			return 0;
		} else if (state == connectingState || state == notRegisteredState) {
			return 1;
		} else if (state == unregisteredState) {
			return 2;
		} else if (state == registeredState) {
			return 3;
		} else if (state == deRegisteringState) {
			return 4;
		}
		return 5;
	}

	public String getStateName() {
		return state.toString();
	}

	/** Whether a reconnect is pending after a failed attempt. */
	public boolean isRetrying() {
		return retryDelay > 0;
	}

	/**
	 * A REGISTER was answered with 200 OK: updates the forwarding and DND states from the
	 * response, and renews the registration before it expires.
	 */
	final void onRegistered(final int expires, final String cfwStatus, final String dndStatus) {
		// A null forwarding status leaves forwarding alone, and the DND status must also be
		// non-empty.
		if (cfwStatus != null) {
			CallManager.updateForwarding(cfwStatus);
		}
		if (AppUtils.isNotEmpty(dndStatus)) {
			CallManager.updateDnd(dndStatus);
		}
		lastRegisterTime = AppSettings.getCurrentTime();
		// The state handles the 200 OK first, so a refresh is scheduled only if that left the
		// machine registered. Example: expires 3600 refreshes after 3570000 ms, 30 s early;
		// expires 60 refreshes after 30000 ms, half the lifetime; expires 0 schedules nothing.
		state.onRegOK(this, expires);
		if (isRegistered() && expires > 0) {
			scheduleReconnect(expires > 60 ? (expires - 30) * 1000 : expires * 500, ACTION_REFRESH);
		}
	}

	/** A REGISTER was answered with 401. */
	final void onAuthenticationRequired() {
		listener.onAuthenticating();
		state.onRegUnauthorized(this);
	}

	/** A REGISTER was answered with an error. */
	final void onFailureResponse(final int statusCode) {
		// Codes below 200 are dropped, so only final answers reach the listener and the state.
		if (statusCode >= 200) {
			listener.onRegistrationFailed(statusCode);
			state.onRegError(this, statusCode);
		}
	}

	/** A REGISTER was not answered in time. */
	final void onRequestReceived() {
		// Tells the listener of the timeout before the state reacts; SipStack.register also calls
		// this when a REGISTER cannot be sent.
		listener.onTimeout();
		state.onRegTimeout(this);
	}

	/** A bearer the registration can run over. */
	public enum Bearer {
		WIFI, MOBILE;

		public boolean isWifi() {
			return this == WIFI;
		}

		public boolean isMobile() {
			return this == MOBILE;
		}
	}

	/** The bearer that came up last, null while none is up. */
	public Bearer currentNetwork;

	/** Wi-Fi came up. */
	public void onWifiAvailable() {
		currentNetwork = Bearer.WIFI;
		state.onWLANConnected(this);
	}

	/** Wi-Fi went away. */
	public void onWifiUnavailable() {
		// Only the bearer that is current is cleared, so losing Wi-Fi while MOBILE is current
		// keeps MOBILE; the state is told either way.
		if (currentNetwork == Bearer.WIFI) {
			currentNetwork = null;
		}
		state.onWlanDisconnected(this);
	}

	/** Mobile data came up. */
	public void onMobileAvailable() {
		currentNetwork = Bearer.MOBILE;
		state.onGPRSConnected(this);
	}

	/** Mobile data went away. */
	public void onMobileUnavailable() {
		if (currentNetwork == Bearer.MOBILE) {
			currentNetwork = null;
		}
		state.onGprsDisconnected(this);
	}
}
