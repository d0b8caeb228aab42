/*
 * Handles events in the registered state. Unlike its parent it sends REGISTER without resetting
 * the 401 count, and an unregister sends a REGISTER that removes the registration; 401, error and
 * timeout handling is inherited.
 */
package com.jalreto.mcclient.sip;

/**
 * Registered with the registrar. The registration is renewed before it expires and ended with a
 * REGISTER that has Expires 0.
 */
final class RegisteredState extends RegisteringState {

	@Override
	public final void onStartReg(RegStateMachine ctx) {
		ctx.registrationClient.register(ctx, false);
	}

	@Override
	public final void onStartUnreg(RegStateMachine ctx) {
		ctx.failedAttempts = 0;
		// The state moves first, so the answer to the removing REGISTER reaches
		// deRegisteringState.
		ctx.setState(ctx.deRegisteringState);
		ctx.registrationClient.register(ctx, true);
	}

	@Override
	public final void onRegOK(RegStateMachine ctx, int seconds) {
		ctx.failedAttempts = 0;
	}

	@Override
	public final void onRegExpire(RegStateMachine ctx) {
		ctx.listener.onRefreshing();
		ctx.registrationClient.register(ctx, false);
	}

	@Override
	public final String toString() {
		return "Registered";
	}
}
