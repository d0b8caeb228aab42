/*
 * Handles registration events while an unregister request is outstanding. Success leads to
 * NotRegistered, while an error or a repeated rejection falls back to Registered. A timeout, an
 * explicit unregister, or a WLAN or GPRS change that passes its availability check sends the
 * machine to Connecting. Start, connect, expiry, connection-failure and the two "connected"
 * network events are only logged at level 0.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.stack.gov.nist.siplite.SipParameters;

final class DeRegisteringState implements RegistrationState {
	
	@Override
	public final void onStartReg(RegStateMachine ctx) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcDeRegisteringState ignoring onStartReg()");
		}
	}

	@Override
	public final void onRegError(RegStateMachine ctx, int errorType) {
		// Any registration error is treated as the unregister having failed, so the client is
		// again considered registered.
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(1,
					"FmcDeRegisteringState -> FmcRegisteredState (onRegError)");
		}
		ctx.setState(ctx.registeredState);
	}
	
	@Override
	public final void onConnect2Proxy(RegStateMachine ctx, SipParameters sipParams) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcDeRegisteringState ignoring onConnect2Proxy()");
		}
	}
	
	@Override
	public final void onStartUnreg(RegStateMachine ctx) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcDeRegisteringState ignoring onStartUnreg()");
		}
	}
	@Override
	public final void onRegOK(RegStateMachine ctx, int seconds) {
		// A successful response to the unregister clears reconnecting and leaves the machine not
		// registered.
		ctx.reconnecting = false;
		ctx.setState(ctx.notRegisteredState);
	}
	
	@Override
	public final void onRegUnauthorized(RegStateMachine ctx) {
		// failedAttempts lives on ctx and is not reset here, so the count includes rejections from
		// before this state. For example, a count of 0 becomes 1 on the first rejection and the
		// state stays Deregistering; the next rejection makes it 2 and falls back to Registered.
		ctx.failedAttempts++;
		if (ctx.failedAttempts >= 2) {
			// Give up deregistering and fall back to the registered state
			if (com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getInstance().log(1,
						"FmcDeRegisteringState -> FmcRegisteredState (onRegUnauthorized)");
			}
			ctx.setState(ctx.registeredState);
		}
	}
	
	@Override
	public final void onRegTimeout(RegStateMachine ctx) {
		// A timeout gives up on the unregister and starts a fresh connection attempt rather than
		// returning to Registered.
		ctx.lastChangeTime = AppSettings.now();
		ctx.reconnecting = false;
		ctx.setState(ctx.connectingState);
	}
	
	@Override
	public final void onRegExpire(RegStateMachine ctx) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcDeRegisteringState ignoring onRegExpire()");
		}
	}
	
	@Override
	public final void onConnected2Proxy(RegStateMachine ctx) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcDeRegisteringState ignoring onConnected2Proxy()");
		}
	}
	
	@Override
	public final void onConnection2ProxyFailed(RegStateMachine ctx) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0,
					"FmcDeRegisteringState ignoring onConnection2ProxyFailed()");
		}
	}
	
	@Override
	public final void onWlanDisconnected(RegStateMachine ctx) {
		// Same rule as in Connecting: the request is dropped and Connecting entered only if WLAN
		// is still available.
		if (ctx.networkStatus.isWlanAvailable()) {
			/*
			 * Still connected to a network: abort the connection and
			 * reconnect immediately.
			 */
			ctx.registrationClient.unregister(ctx);
			ctx.lastChangeTime = AppSettings.now();
			ctx.reconnecting = false;
			ctx.setState(ctx.connectingState);
		}
	}
	
	@Override
	public final void onWLANConnected(RegStateMachine ctx) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcDeRegisteringState ignoring onWLANConnected()");
		}
	}
	
	@Override
	public final void onGprsUp(RegStateMachine ctx) {
		// If my setting is wifi only, gprs state changes are irrelevant
		if (AppSettings.isWifiOnly()) {
			return;
		}
		if (ctx.networkStatus.isGprsAvailable()) {
			ctx.registrationClient.unregister(ctx);
			ctx.lastChangeTime = AppSettings.now();
			ctx.reconnecting = false;
			// Only this GPRS-up path also resets retryDelay to 0; the matching method in
			// ConnectingState leaves it alone.
			ctx.retryDelay = 0;
			ctx.setState(ctx.connectingState);
		}
	}
	
	@Override
	public final void onGprsDisconnected(RegStateMachine ctx) {
		if (ctx.networkStatus.isGprsAvailable()) {
			ctx.registrationClient.unregister(ctx);
			ctx.lastChangeTime = AppSettings.now();
			ctx.reconnecting = false;
			ctx.setState(ctx.connectingState);
		}
	}
	
	@Override
	public final void onGPRSConnected(RegStateMachine ctx) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0,
					"FmcDeRegisteringState ignoring onGPRSConnected()");
		}
	}
	
	@Override
	public final void onUnregister(RegStateMachine ctx) {
		// An explicit unregister while one is already pending aborts it and restarts from
		// Connecting.
		ctx.registrationClient.unregister(ctx);
		ctx.lastChangeTime = AppSettings.now();
		ctx.reconnecting = false;
		ctx.setState(ctx.connectingState);
	}
	
	@Override
	public final String toString() {
		return "Deregistering";
	}
	
}
