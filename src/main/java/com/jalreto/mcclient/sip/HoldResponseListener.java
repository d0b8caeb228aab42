/*
 * Processes the SIP stack's response to a hold request. It reads the status code, and a 200 stops
 * RTP and passes the response to CallManager.holdAccepted. Other codes are only logged. A timeout
 * callback from the stack is logged at level 1 and changes nothing.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.SipService;

import java.io.IOException;

/**
 * Handles the response to a HOLD request: on 200 OK the RTP is stopped and
 * the response is passed on to the call manager.
 */
public final class HoldResponseListener implements com.jalreto.stack.a.a.a.a.c, com.jalreto.stack.a.a.a.a.d {
	
	private static void logHoldFailure(String responseMsg) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(3, "Hold Failed: " + responseMsg);
		}
	}
	
	private static void handleHoldOk(com.jalreto.stack.a.a.a.a.b clientResponse) {
		try {
			if (com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getInstance().log(1,
						"handleResponseOK() for HOLD, stopping rtp");
			}
			
			// A failure here is caught and logged at level 4, so CallManager.holdAccepted still
			// runs even when RTP could not be stopped.
			SipService.getInstance().mediaSession.stopRtp();
		} catch (Exception e) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getInstance().log(4,
						"Error stopping RTP in response to 200 OK for HOLD: " + e.toString());
			}
		}
		CallManager.holdAccepted(clientResponse);
	}
	
	private static void logHoldMessage(String logMsg) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(3, logMsg);
		}
	}
	
	@Override
	public final void a(com.jalreto.stack.a.a.a.a.b clientResponse) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0,
					"FmcHoldResponseListener notifyResponse() called");
		}
		try {
			// An IOException from d() is logged, and the status is still read below, so processing
			// continues.
			clientResponse.d();
		} catch (IOException e) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getInstance().log(4,
							"Error in notifyResponse calling sipClientConnection.receive: " + e.toString());
			}
		}
		int responseCode = clientResponse.j();
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0, "Response status code: " + responseCode);
		}

		// Only exactly 200 counts as success. For example, a 202 falls to the last branch and is
		// logged at level 3, as are 1xx and 3xx codes.
		if (responseCode == 200) {
			handleHoldOk(clientResponse);
			
		} else if (responseCode >= 400 ) {
			/*
			 * hold failed
			 */
			String logMsg = "HOLD failed, server responded with: " + responseCode;
			logHoldMessage(logMsg);

		} else {
			if (com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getInstance().log(3, "FmcHoldResponseListener: server response = " + responseCode);
			}
		}

	}
	
	@Override
	public final void a(com.jalreto.stack.gov.nist.siplite.aa sipRequest) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(1, "Notify timeout during HOLD");
		}
	}
	
}
