package com.jalreto.mcclient.sip;

import com.jalreto.stack.gov.nist.siplite.SipParameters;

/**
 * The registrar refused the registration. A new start request registers again over the same
 * connection.
 */
final class RegistrationFailedState implements RegistrationState {

	@Override
	public final void onStartReg(RegStateMachine ctx) {
		ctx.setState(ctx.unregisteredState);
		ctx.state.onStartReg(ctx);
	}

	@Override
	public final void onRegError(RegStateMachine ctx, int statusCode) {
	}

	@Override
	public final void onConnect2Proxy(RegStateMachine ctx, SipParameters params) {
	}

	@Override
	public final void onStartUnreg(RegStateMachine ctx) {
		ctx.registrationClient.unregister(ctx);
		ctx.setState(ctx.notRegisteredState);
	}

	@Override
	public final void onRegOK(RegStateMachine ctx, int seconds) {
	}

	@Override
	public final void onRegUnauthorized(RegStateMachine ctx) {
	}

	@Override
	public final void onRegTimeout(RegStateMachine ctx) {
	}

	@Override
	public final void onRegExpire(RegStateMachine ctx) {
	}

	@Override
	public final void onConnected2Proxy(RegStateMachine ctx) {
	}

	@Override
	public final void onConnection2ProxyFailed(RegStateMachine ctx) {
	}

	@Override
	public final void onWlanDisconnected(RegStateMachine ctx) {
	}

	@Override
	public final String toString() {
		return "Registration Failed";
	}
}
