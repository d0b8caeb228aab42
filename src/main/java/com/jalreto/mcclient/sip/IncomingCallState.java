/*
 * Handles call events while an incoming call waits for an answer. The peer cancelling returns to
 * Idle and tells the listener, the red key rejects the call, and the green key answers it. Other
 * events are ignored.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;

final class IncomingCallState implements CallStateHandler {
	
	@Override
	public final void onPeerCancelled(CallStateMachine ctx) {
		ctx.setState(ctx.idleState);
		if (ctx.getCallListener() != null) {
			ctx.getCallListener().onIncomingCallCancelled();
		}
	}
	
	@Override
	public final void onPeerRejected(CallStateMachine ctx) {
	}
	
	@Override
	public final void onPeerInitiatedCall(CallStateMachine ctx) {
	}
	
	@Override
	public final void onPeerAcceptedCall(CallStateMachine ctx) {
	}
	
	@Override
	public final void onPeerHungupCall(CallStateMachine ctx) {
	}
	
	@Override
	public final void onUserRedKey(CallStateMachine ctx) {
		// On reject, the state goes to Idle first and media is stopped afterwards, as DialingState
		// does in its red-key path.
		ctx.setState(ctx.idleState);
		SipService.getInstance().mediaSession.stopMedia();
		if (ctx.getCallListener() != null) {
			ctx.getCallListener().onIncomingCallRejected();
		}
	}
	
	@Override
	public final void onUserGreenKey(CallStateMachine ctx) {
		// Answering switches state without any listener callback, unlike the cancel and reject
		// paths.
		ctx.setState(ctx.callInProgressState);
	}
	
	@Override
	public final void onOutgoingCallFailed(CallStateMachine ctx) {
	}
	
	@Override
	public final String toString() {
		return CallStateMachine.STATE_INCOMING_CALL;
	}
	
}
