package com.jalreto.mcclient.sip;

/**
 * Registered with the registrar. The registration is renewed before it expires and ended with a
 * REGISTER that has Expires 0.
 */
final class RegisteredState implements RegistrationState {

	@Override
	public final void onStartReg(RegStateMachine ctx) {
		ctx.registrationClient.register(ctx, false);
	}

	@Override
	public final void onRegError(RegStateMachine ctx, int statusCode) {
		ctx.setState(ctx.failedState);
	}

	@Override
	public final void onStartUnreg(RegStateMachine ctx) {
		ctx.failedAttempts = 0;
		ctx.setState(ctx.deRegisteringState);
		ctx.registrationClient.register(ctx, true);
	}

	@Override
	public final void onRegOK(RegStateMachine ctx, int seconds) {
		ctx.failedAttempts = 0;
	}

	/** A nonce that went stale is answered once with fresh credentials. */
	@Override
	public final void onRegUnauthorized(RegStateMachine ctx) {
		if (ctx.failedAttempts++ == 0) {
			ctx.registrationClient.register(ctx, false);
		} else {
			ctx.listener.onAuthenticationFailed();
			ctx.setState(ctx.failedState);
		}
	}

	@Override
	public final void onRegTimeout(RegStateMachine ctx) {
		ctx.registrationClient.unregister(ctx);
		ctx.setState(ctx.connectingState);
		ctx.state.onConnection2ProxyFailed(ctx);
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
