/*
 * Gives every registration event an empty body, so a listener overrides only what it needs.
 * setState calls onRegistering, onFailed, onUnregistered, and onRegistrationUpdate with the
 * registrar as host:port and null.
 */
package com.jalreto.mcclient.sip;

/**
 * Listener of the registration state machine's events; every event is ignored unless a subclass
 * overrides it.
 */
public abstract class RegistrationStateAdapter {

	public void onStarted() {
	}

	public void onRegistrationFailed(int statusCode) {
	}

	public void onRegistering() {
	}

	public void onFailed() {
	}

	public void onRejected() {
	}

	public void onSuspended() {
	}

	public void onUnregistering() {
	}

	public void onNetworkAvailable() {
	}

	public void onUnregistered() {
	}

	public void onTimeout() {
	}

	public void onAuthenticationFailed() {
	}

	public void onAuthenticating() {
	}

	public void onRefreshing() {
	}

	public void onResumed() {
	}

	public void onNetworkLost() {
	}

	public void onRegistrationUpdate(String registrar, String registrarUpdate) {
	}
}
