/*
 * Handles registration events while a connection to the SIP proxy is being set up. A successful
 * proxy connection moves the shared RegStateMachine to the not-registered state. A failure
 * re-enters Connecting and schedules a retry four seconds later on the SipService timer. Network
 * changes abort the attempt through registrationClient.unregister and start over. Start, error,
 * OK, unauthorized, timeout and expiry events are only logged at level 0. Each restart stamps
 * ctx.lastChangeTime with AppSettings.now() and re-enters this state.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.gov.nist.siplite.SipParameters;
import com.jalreto.stack.gov.nist.siplite.c_2;

final class ConnectingState implements RegistrationState {
	
	@Override
	public final void onStartReg(RegStateMachine ctx) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcConnectingState ignoring onStartReg()");
		}
	}

	@Override
	public final void onRegError(RegStateMachine ctx, int errorType) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcConnectingState ignoring onRegError()");
		}
	}
	
	@Override
	public final void onConnect2Proxy(RegStateMachine ctx, SipParameters sipParams) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcConnectingState ignoring onConnect2Proxy()");
		}
	}
	
	@Override
	public final void onStartUnreg(RegStateMachine ctx) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcConnectingState ignoring onStartUnreg()");
		}
	}
	@Override
	public final void onRegOK(RegStateMachine ctx, int seconds) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcConnectingState ignoring onRegOK()");
		}
	}
	
	@Override
	public final void onRegUnauthorized(RegStateMachine ctx) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcConnectingState ignoring onRegUnauthorized()");
		}
	}
	
	@Override
	public final void onRegTimeout(RegStateMachine ctx) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcConnectingState ignoring onRegTimeout()");
		}
	}
	
	@Override
	public final void onRegExpire(RegStateMachine ctx) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "FmcConnectingState ignoring onRegExpire()");
		}
	}
	
	/**
	 * This is the only event here that moves the machine out of Connecting, into NotRegistered.
	 */
	@Override
	public final void onConnected2Proxy(RegStateMachine ctx) {
		ctx.setState(ctx.notRegisteredState);
	}
	
	@Override
	public final void onConnection2ProxyFailed(RegStateMachine ctx) {
		// Re-entering the same state still goes through setState, so a Connecting -> Connecting
		// transition is logged.
		ctx.lastChangeTime = AppSettings.now();
		ctx.reconnecting = false;
		ctx.setState(ctx.connectingState);
		
        // Try again after 4 seconds.
        ReconnectTask reconnectTask = new ReconnectTask(this, ctx);
        // The ReconnectTask runs once after 4000 ms. It acts only if the registration is still
        // active and Wi-Fi or cellular is up. It then either moves to the next registrar or
        // schedules another reconnect using the next retry delay.
        SipService.getInstance().timer.schedule(reconnectTask, 4000L);
	}
	
	@Override
	public final void onWlanDisconnected(RegStateMachine ctx) {
		// If WLAN is gone entirely, nothing happens here. The attempt is restarted only when the
		// status still reports WLAN as available.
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
		// With a gprs only setting, wlan state changes are irrelevant
		if (AppSettings.isGprsOnly()) {
			return;
		}
		/* Abort any in progress connection and reconnect with wifi only parameters */
		AppSettings.refreshNetworkState();
		// After the refresh, any one of Wi-Fi-only, Wi-Fi, GPRS or GPRS-only takes the restart
		// branch. A mismatch is logged at level 3 only when none of them holds.
		if (AppSettings.isWifiOnly() || AppSettings.isWifi() || AppSettings.isGprs() || AppSettings.isGprsOnly() ) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getInstance().log(0, "Aborting connection attempt and trying brand new wifi connection");
			}

			ctx.registrationClient.unregister(ctx);
			ctx.lastChangeTime = AppSettings.now();
			// Unlike the other restart paths, reconnecting is left unchanged here. The connection
			// is started at once with the c_2.e() parameters instead of waiting for a retry.
			ctx.setState(ctx.connectingState);
			
			if (com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getInstance().log(0, "Calling connect and rgstr w/ wifi only params");
			}
			
			// Force attempt with wifi only parameters
			RegStateMachine.connectToProxy(ctx, c_2.e());
			
		} else {
			if (com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getInstance().log(3,
						"FmcSettings dual mode net settings did not match one of the expected values");
			}
		}
		
	}
	@Override
	public final void onGprsUp(RegStateMachine ctx) {
		// If my setting is wifi only, gprs state changes are irrelevant
		if (AppSettings.isWifiOnly()) {
			return;
		}
		// The attempt is restarted only when the status reports GPRS as available; otherwise the
		// current attempt continues.
		if (ctx.networkStatus.isGprsAvailable()) {
			ctx.registrationClient.unregister(ctx);
			ctx.lastChangeTime = AppSettings.now();
			ctx.reconnecting = false;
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
		// With a wifi only or gprs only setting, connected state changes are irrelevant
		if (AppSettings.isWifiOnly() || AppSettings.isGprsOnly()) {
			return;
		}
		
		
		AppSettings.refreshNetworkState();
		if (AppSettings.isWifi() || AppSettings.isGprs()) {
			// see if we are connected via GPRS
			if (ctx.networkStatus.isGprsAvailable()) {
				if (com.jalreto.stack.gov.nist.a.c.a) {
					AppUtils.getInstance().log(1,
							"Aborting gprs registration attempt and trying brand new gprs connection");
				}
				ctx.registrationClient.unregister(ctx);
				ctx.lastChangeTime = AppSettings.now();
				ctx.setState(ctx.connectingState);
				
				if (com.jalreto.stack.gov.nist.a.c.a) {
					AppUtils.getInstance().log(0, "Calling connect and rgstr w/ GPRS only params");
				}
				// Force attempt with GPRS only parameters
				RegStateMachine.connectToProxy(ctx, c_2.f());

			}
		} else {
			if (com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getInstance().log(3,
						"FmcSettings dual mode net settings did not match one of the expected values");
			}
		}
	}
	
	@Override
	public final void onUnregister(RegStateMachine ctx) {
		// An explicit unregister request also ends back in Connecting rather than leaving it.
		ctx.registrationClient.unregister(ctx);
		ctx.lastChangeTime = AppSettings.now();
		ctx.reconnecting = false;
		ctx.setState(ctx.connectingState);
	}
	
	@Override
	public final String toString() {
		return "Connecting";
	}
	
}
