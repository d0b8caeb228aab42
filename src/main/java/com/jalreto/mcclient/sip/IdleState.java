/*
 * Handles call events when no call is active. A peer-initiated call moves to Incoming Call, and
 * the green key moves to Dialing. All other events are ignored, and no listener is notified on
 * either transition.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;

final class IdleState implements CallStateHandler {
	
	@Override
	public final void onPeerCancelled(CallStateMachine ctx) {
		
	}
	
	@Override
	public final void onPeerRejected(CallStateMachine ctx) {
		
	}
	
	@Override
	public final void onPeerInitiatedCall(CallStateMachine ctx) {
		ctx.setState(ctx.incomingCallState);
	}
	
	@Override
	public final void onPeerAcceptedCall(CallStateMachine ctx) {
		
	}
	
	@Override
	public final void onPeerHungupCall(CallStateMachine ctx) {
		
	}
	
	@Override
	public final void onUserRedKey(CallStateMachine ctx) {
		
	}
	
	@Override
	public final void onUserGreenKey(CallStateMachine ctx) {
		// Apart from this state change, the method only writes two log lines.
		ctx.setState(ctx.dialingState);
		
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0,
					"show voip call setup screen");
		}
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "done showing voip call setup screen");
		}
	}
	
	@Override
	public final void onOutgoingCallFailed(CallStateMachine ctx) {
		
	}
	
	@Override
	public final String toString() {
		return CallStateMachine.STATE_IDLE;
	}
	
}
