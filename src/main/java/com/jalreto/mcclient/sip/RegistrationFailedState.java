/*
 * Leaves the failed state only on request. A start moves to the registering state and repeats the
 * start there, which resets failedAttempts; an unregister closes the connection.
 */
package com.jalreto.mcclient.sip;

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
	public final void onStartUnreg(RegStateMachine ctx) {
		ctx.registrationClient.unregister(ctx);
		ctx.setState(ctx.notRegisteredState);
	}

	@Override
	public final String toString() {
		return "Registration Failed";
	}
}
