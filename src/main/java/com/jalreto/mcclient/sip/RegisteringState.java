/*
 * Reacts to the answers to REGISTER, for itself and, by inheritance, for RegisteredState. A 200 OK
 * clears the retry bookkeeping and moves to registered, an error moves to failed, and an
 * unregister only closes the connection.
 */
package com.jalreto.mcclient.sip;

/**
 * Connected to the proxy and waiting for the answer to a REGISTER. A first 401 is answered with
 * the credentials; a registrar that does not answer makes the machine connect anew, to the next
 * registrar where there is one. The registered state handles these answers the same way.
 */
class RegisteringState implements RegistrationState {

	@Override
	public void onStartReg(RegStateMachine ctx) {
		ctx.failedAttempts = 0;
		ctx.registrationClient.register(ctx, false);
	}

	@Override
	public final void onRegError(RegStateMachine ctx, int statusCode) {
		ctx.setState(ctx.failedState);
	}

	@Override
	public void onStartUnreg(RegStateMachine ctx) {
		ctx.registrationClient.unregister(ctx);
		ctx.setState(ctx.notRegisteredState);
	}

	@Override
	public void onRegOK(RegStateMachine ctx, int seconds) {
		ctx.retryCount = 0;
		ctx.retryDelay = 0;
		ctx.failedAttempts = 0;
		ctx.reconnecting = false;
		ctx.setState(ctx.registeredState);
	}

	@Override
	public final void onRegUnauthorized(RegStateMachine ctx) {
		// Post-increment: with failedAttempts 0 the REGISTER is resent and the count becomes 1, so
		// the next 401 fails the registration; onStartReg and a 200 OK reset the count.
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
		// The event goes to connectingState, which was just set, not back to this state.
		ctx.state.onConnection2ProxyFailed(ctx);
	}

	@Override
	public String toString() {
		return "Registering";
	}
}
