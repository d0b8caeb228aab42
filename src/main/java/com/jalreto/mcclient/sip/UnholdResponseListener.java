/*
 * Handles the server's answer to the UNHOLD request. A 200 starts RTP once and sends the ACK.
 * Status codes of 400 and up are logged as failures, and other codes are only logged with nothing
 * sent. Timeouts and failures are logged and change no state.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.gov.nist.a.c;
import com.jalreto.stack.gov.nist.siplite.aa;

import java.io.IOException;

public final class UnholdResponseListener extends ResponseListener {
	    
	public UnholdResponseListener() {
		super(null);
	}
	
	private static void logNotOk(final String errorMessage) {
        if(c.a)AppUtils.getLogger().log(3, "SIP unhold returned NOT OK: " + errorMessage);
	}


	@Override
	public final void responseReceived(final b resp) {
        if(c.a)AppUtils.getLogger().log(0, "FmcUnholdResponseListener notifyResponse() called");
        try{
            // An IOException here is logged, and processing still goes on to read the status code.
            resp.d();
            }
        catch (IOException e){
            if(c.a)AppUtils.getLogger().log(4, "Error in notifyResponse calling sipClientConnection.receive: " + e.toString());
            }
        
        int statusCode = resp.j();
        
        if(c.a)AppUtils.getLogger().log(0, "Response status code: " + statusCode);
		
        // Only exactly 200 counts as success; a 202, for example, falls through to the last branch
        // and is only logged.
        if(statusCode == 200){
			onSuccess(resp);
			}
        else if(statusCode >= 400 ){
        	String errorMessage = "UNHOLD failed, server responded with: "  + statusCode;
        	logNotOk(errorMessage);
		    }
        else {
            if(c.a)AppUtils.getLogger().log(2, "FmcUnholdResponseListener: server response = " + statusCode);
        }
    }

	@Override
	public final void onTimeout(final aa event) {
        if(c.a)AppUtils.getLogger().log(3, "Notify timeout during UNHOLD");
	}
	
	@Override
	public final void onFailure(final String errorMessage) {
        if(c.a)AppUtils.getLogger().log(3, "Unhold Failed: " + errorMessage);
	}

	/**
	 * The ACK goes out after every 200, including repeats where RTP is not started again.
	 */
	@Override
	public final void onSuccess(final b resp) {
        // start RTP unless it was already started
        if(!rtpStarted) {
            if(c.a)AppUtils.getLogger().log(0, "call startRtp() handleResponseOK() got 200 for UNHOLD, flag indicates it has not been started yet.");
            AppSettings.isRegistrationEnabled();
            // Set before startRtp, so a repeated 200 for the same UNHOLD does not start RTP a
            // second time.
            rtpStarted = true; 
            startRtp(resp);
        } else {
            if(c.a)AppUtils.getLogger().log(0, "got 200 - not starting rtp, flag indicates it was already started");
        }
        // send ACK
        CallManager.sendAck(resp);
	}

}
