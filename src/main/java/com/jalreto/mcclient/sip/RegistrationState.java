/*
 * Lists every event RegStateMachine can hand to a state, each with an empty default. A state
 * implements only the events it reacts to, and any other event in that state has no effect. The
 * machine always calls the method on its current state field. A state that moves the machine and
 * wants the event handled again calls ctx.state itself, as RegisteringState.onRegTimeout does.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.stack.gov.nist.siplite.SipParameters;

/**
 * A state of the registration state machine. Each event is handed to the current state, which
 * acts on it and may move the machine to another state; a state ignores the events it does not
 * handle.
 */
public interface RegistrationState {

	/** A registration is asked for. */
	default void onStartReg(RegStateMachine regStateMachine) {
	}

	/** A REGISTER was answered with an error code, -1 when the network is gone. */
	default void onRegError(RegStateMachine regStateMachine, int statusCode) {
	}

	/** A connection to the proxy is to be made with these parameters. */
	default void onConnect2Proxy(RegStateMachine regStateMachine, SipParameters params) {
	}

	/** The registration is to be ended. */
	default void onStartUnreg(RegStateMachine regStateMachine) {
	}

	/** A REGISTER was answered with 200 OK; the registration lasts that many seconds. */
	default void onRegOK(RegStateMachine regStateMachine, int seconds) {
	}

	/** A REGISTER was answered with 401. */
	default void onRegUnauthorized(RegStateMachine regStateMachine) {
	}

	/** A REGISTER was not answered. */
	default void onRegTimeout(RegStateMachine regStateMachine) {
	}

	/** The registration is about to expire. */
	default void onRegExpire(RegStateMachine regStateMachine) {
	}

	/** The connection to the proxy is up. */
	default void onConnected2Proxy(RegStateMachine regStateMachine) {
	}

	/** The connection to the proxy could not be made. */
	default void onConnection2ProxyFailed(RegStateMachine regStateMachine) {
	}

	/** The WLAN went away. */
	default void onWlanDisconnected(RegStateMachine regStateMachine) {
	}

	default void startWifiRegistration(RegStateMachine regStateMachine) {
	}

	default void onNetworkChanged(RegStateMachine regStateMachine) {
	}

	default void retryRegistration(RegStateMachine regStateMachine) {
	}

	default void startGprsRegistration(RegStateMachine regStateMachine) {
	}

	default void onConnectionToServerLost(RegStateMachine regStateMachine) {
	}

	/**
	 * Called from RegStateMachine.onWifiAvailable after currentNetwork is set to WIFI.
	 */
	default void onWLANConnected(RegStateMachine regStateMachine) {
	}

	default void onGprsUp(RegStateMachine regStateMachine) {
	}

	/**
	 * Called from onMobileUnavailable, after currentNetwork is cleared if it was MOBILE.
	 */
	default void onGprsDisconnected(RegStateMachine regStateMachine) {
	}

	/**
	 * Called from onMobileAvailable after currentNetwork is set to MOBILE.
	 */
	default void onGPRSConnected(RegStateMachine regStateMachine) {
	}

	default void onUnregister(RegStateMachine regStateMachine) {
	}
}
