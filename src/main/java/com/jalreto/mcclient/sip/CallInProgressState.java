/*
 * Handles call events while a call is in progress. Only a hangup by either side has an effect: it
 * clears or terminates the call in the SIP stack, returns the machine to its idle state and then
 * tells the call listener, if one is set. Every other event is ignored.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;

final class CallInProgressState implements CallStateHandler{

	@Override
	public final void onOutgoingCallFailed(CallStateMachine n) {
		
	}

	@Override
	public final void onPeerAcceptedCall(CallStateMachine n) {
		
	}
	
	@Override
	public final void onPeerCancelled(CallStateMachine n) {
		
	}

	@Override
	public final void onPeerRejected(CallStateMachine n) {
		
	}

    @Override
    public final void onPeerHungupCall(CallStateMachine n) {
        SipService.getInstance();
        SipStack.clearCall();
        // The state changes before the listener is told, so a listener that inspects the machine
        // already sees it idle.
        n.setState(n.idleState);
        if (n.getCallListener() != null) {
        	n.getCallListener().onPeerHungup();
        }
    }
    
	@Override
	public final void onUserRedKey(CallStateMachine n) {
	    SipService.getInstance().sipStack.terminateCall();
        n.setState(n.idleState);
        if (n.getCallListener() != null) {
        	n.getCallListener().onUserHungup();
        }
	}

    @Override
    public final void onPeerInitiatedCall(CallStateMachine n) {
    	
    }

	@Override
	public final void onUserGreenKey(CallStateMachine n) {
		
	}
	
	@Override
	public final String toString() {
		return "Call In Progress";
	}

}
