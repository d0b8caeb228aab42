/*
 * Handles the answer to a SUBSCRIBE request. A 202 schedules the next subscription after the
 * interval taken from the response; any other status code is only logged as an error.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.chat.PresenceManager;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.gov.nist.siplite.aa;
import com.jalreto.stack.gov.nist.siplite.b.m;

/**
 * Handles responses to SUBSCRIBE requests and schedules the next subscription.
 */
public final class SipRequest extends SipResponseListener {
    
    private static final String TAG = "FmcSubscribeResponseListener";

    /**
     * Passed unchanged to PresenceManager.scheduleSubscribe2 each time the next subscription is
     * scheduled.
     */
    private final boolean useBss;
    
    public SipRequest(final boolean useBss) {
        super("SUBSCRIBE");
        this.useBss = useBss;
    }
    
    private void handleAccepted(final b response) {
        
        AppLog.logDebug(TAG, "SUBSCRIBE accepted (got 202 response)");
        
        // get the interval until next request from the expires header
        int expires = 8 * 60 * 60;
        // With no Expires header, or with Expires 0, the next subscription is scheduled after 8 *
        // 60 * 60 = 28800. With Expires 3600 it is scheduled after 3600.
        m expiresHeader = (m) response.f("Expires");
        if(expiresHeader != null) {
            expires = expiresHeader.b();
            if (expires == 0) {
            	expires = 8 * 60 * 60; 
            }
        }
        PresenceManager.scheduleSubscribe2(expires, useBss);
    }
    
	@Override
	public final void responseReceived(final b response) {
		try {
	        AppLog.logDebug(TAG, "notifyResponse called in class: " + getClass());

			// Any exception here, including one from handleAccepted, is caught below and logged
			// only at debug level, so no next subscription is scheduled in that case.
			int statusCode = response.j();
	        if(statusCode == 202) {
	        	this.handleAccepted(response);
	        }
	        else {
	    		onError(statusCode);
	    	}
		} catch(Exception e) {
			AppLog.logDebug(TAG, "Error processing response to " + this.requestName + " request: " + e.toString());
		}		
	}

	@Override
	public final void onTimeout(final aa event) {
        AppLog.logWarning(TAG, "------timeout------");
		super.onTimeout(event);
	}

	@Override
	public final void onError(final int resultCode) {

        AppLog.logError(TAG, "Failed to send SIP SUBSCRIBE, SIP status code: " + resultCode);
	}
		
}
