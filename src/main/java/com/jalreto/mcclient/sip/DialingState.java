/*
 * Handles call events while an outgoing call is being placed. Acceptance moves to call in
 * progress, and rejection, the red key or a failed attempt return to Idle. Other events are
 * ignored, and each listener callback is skipped when no CallListener is set.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;

final class DialingState implements CallStateHandler {
	
	@Override
	public final void onPeerCancelled(CallStateMachine ctx) {
	}
	
	@Override
	public final void onPeerRejected(CallStateMachine ctx) {
		ctx.setState(ctx.idleState);
		if (ctx.getCallListener() != null) {
			ctx.getCallListener().onOutgoingCallRejected();
		}
	}
	
	@Override
	public final void onPeerInitiatedCall(CallStateMachine ctx) {
	}
	
	@Override
	public final void onPeerAcceptedCall(CallStateMachine ctx) {
		ctx.setState(ctx.callInProgressState);
		if (ctx.getCallListener() != null) {
			ctx.getCallListener().onCallAccepted();
		}
	}
	
	@Override
	public final void onPeerHungupCall(CallStateMachine ctx) {
	}
	
	@Override
	public final void onUserRedKey(CallStateMachine ctx) {
		// Media is stopped before the state changes, and the listener hears of the cancellation
		// only after the switch to Idle.
		SipService.getInstance().mediaSession.stopMedia();
		ctx.setState(ctx.idleState);
		if (ctx.getCallListener() != null) {
			ctx.getCallListener().onOutgoingCallCancelled();
		}
	}
	
	@Override
	public final void onUserGreenKey(CallStateMachine ctx) {
	}
	
	@Override
	public final void onOutgoingCallFailed(CallStateMachine ctx) {
		// A failed attempt returns to Idle without any listener callback.
		ctx.setState(ctx.idleState);
	}
	
	@Override
	public final String toString() {
		return "Dialing";
	}
	
}
