/*
 * Translates state changes of one registration state machine into SipService status updates. A
 * failure maps to status 5 for a timeout (408) or no network (-1) and to status 3 otherwise.
 * Success maps to 14 or 2, depending on whether the service is in info-registration mode. Losing
 * registration sets 5 and may start a new registration. Events that need no report are ignored.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;

/**
 * Reports registration state changes of a RegStateMachine to the SipService.
 */
public final class RegistrationStateChangeListener extends RegistrationStateAdapter {
    
    private static final String TAG = "RegistrationStateChangeListener";
    
    private final RegStateMachine target;
    
    public RegistrationStateChangeListener(RegStateMachine n) {
        target = n;
    }

    @Override
    public final void onStarted() {
        // ignore
    }

    @Override
    public final void onRegistrationFailed(int statusCode) {
        reportRegistrationFailure(statusCode);
    }

    @Override
    public final void onRegistering() {
        // Status 1 is set only while the machine is not yet registered, so registering again while
        // registered leaves the status unchanged.
        if (!target.isRegistered()) {
            SipService.getInstance();
        	SipService.setStatus(1, null);
        }
    }
    
    private static void reportRegistrationFailure(int statusCode) {
        // The text is the code, a space and the phrase the stack returns for that code.
        String result = Integer.toString(statusCode) + " " + com.jalreto.stack.gov.nist.siplite.c.e.a(statusCode);
        AppLog.logDebug(TAG, "onRegistrationFailed because of "+result);
        if(statusCode == 408){ // no response from server
        	SipService.getInstance();
			SipService.setStatus(5, result);
        } else if (statusCode == -1){ //there is no network
        	SipService.getInstance();
			// Only the bare number -1 is passed, without a phrase.
			SipService.setStatus(5, "" + statusCode);
        } else {
        	SipService.getInstance();
			SipService.setStatus(3, result);
        }
    }
    
    private static void reportRegistrationSuccess() {
        // create a readable version of the registration success
        int statusCode = 200;
        String result = Integer.toString(statusCode) + " " + com.jalreto.stack.gov.nist.siplite.c.e.a(statusCode);
        AppLog.logDebug(TAG, "onRegistrationSuccess with result = "+result+", isInfoReg(): "+SipService.getInstance().isInfoReg());
        if (SipService.getInstance().isInfoReg()) {
        	SipService.getInstance();
			SipService.setStatus(14, result);
        } else {
        	SipService.getInstance();
			SipService.setStatus(2, result);
        }
    }

    private static void reportNotRegistered() {
        AppLog.logDebug(TAG, "The client is not registered.");
    	SipService.getInstance();
		SipService.setStatus(5, null);
        
        // After reporting, registration restarts only when the service's re-register flag is set.
        if (SipService.getInstance().isReRegister()) {
            SipService.getInstance().startRegistration();
        }
    }
    
    @Override
    public final void onFailed() {
       	// Rejection and failure events set status 16 only once the machine itself counts the
       	// registration as failed.
       	if (target.isRegistrationFailed()) {
	        SipService.getInstance();
			SipService.setStatus(16, null);
       	}
    }
    
    @Override
    public final void onRejected() {
       	if (target.isRegistrationFailed()) {
	        SipService.getInstance();
			SipService.setStatus(16, null);
       	}
    }

    @Override
    public final void onSuspended() {
            // ignore
    }

    @Override
    public final void onUnregistering() {
    	// ignore
    }

    @Override
    public final void onNetworkAvailable() {
            // ignore
    }
  
    @Override
    public final void onUnregistered() {
        reportNotRegistered();
    }
    
    @Override
    public final void onTimeout() {
        reportRegistrationFailure(408);
    }
    
    @Override
    public final void onAuthenticationFailed() {
        // Authentication failures are reported as 401 only when the machine's state value is 2 or
        // higher; lower states produce no report.
        if (target.getState() >= 2) {
            reportRegistrationFailure(401);
        }
    }
    
    @Override
    public final void onAuthenticating() {
        // ignore
    }
    
    @Override
    public final void onRefreshing() {
        // ignore
    }
    
    @Override
    public final void onResumed() {
        // ignore
    }
    
    @Override
    public final void onNetworkLost() {
        // ignore
    }
    
    /**
     * Reports the registration result and passes the provided values on to the CallManager.
     */
    @Override
    public final void onRegistrationUpdate(String registrar, String registrarUpdate){
        /* indicate that a successful sip login has been performed (don't make any assertions about service functionality) */
        if (target.isRegistered()) {
            // Success or not-registered is reported from the machine's current state, not from the
            // event itself; a machine in neither state reports nothing here.
            reportRegistrationSuccess();
        } else if (target.isUnregistered()) {
            reportNotRegistered();
        }

        // Each registrar value is passed to the CallManager only when non-empty, whatever the
        // registration state.
        if(AppUtils.isNotEmpty(registrar)){
        	CallManager.setRegistrar(registrar);
        }
        if(AppUtils.isNotEmpty(registrarUpdate)){
        	CallManager.updateRegistrar(registrarUpdate);
        }
    }
}
