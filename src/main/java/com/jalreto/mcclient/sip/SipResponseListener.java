package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.stack.sip.api.message.event.ResponseEvent;

/**
 * Class used to handle SIP request timeouts and get SIP response codes to
 * SIP requests.  
 */
public class SipResponseListener implements com.jalreto.stack.a.a.a.a.c, com.jalreto.stack.a.a.a.a.d {

	/** Set once a 200 response has arrived */
	public boolean responseReceived = false;
	
	/** The name of the request we are tracking */
	protected String requestName = "Error";
	
	public SipResponseListener(String name) {
		this.requestName = name;
	}
	
	/**
	 * Handle SIP response.
	 */
	public void responseReceived(com.jalreto.stack.a.a.a.a.b clientResponse) {
		try {
			if (com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getInstance().log(0, "notifyResponse called in class: " + String.valueOf(this.getClass()));
			}
			// Any exception while reading the response is caught and logged, so a bad response
			// never reaches the SIP stack's caller.
			int statusCode = clientResponse.j();
			if (statusCode == 200) {
				onSuccess();
			} else {
				onError(statusCode);
			}
		} catch (Exception e) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
				AppUtils.getInstance().log(3,
						"Error processing response to " + requestName + " request: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Called when we have timed out waiting for a response. By default we don't
	 * do anything but log a message, but you can override this
	 * to handle timeouts as required.
	 * 
	 * @param sipRequest The request that timed out waiting on a response
	 */
	public void onTimeout(com.jalreto.stack.gov.nist.siplite.aa sipRequest) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(0,
					"Timeout waiting for response from SIP " + requestName);
		}
	}
		
	/**
	 * Called from the response handler when we get a response with status 200
	 */
	public void onSuccess() {
		// Only a 200 response sets the flag, and nothing here resets it, so a listener stays
		// successful after its first 200.
		responseReceived = true;
	}
	
	/**
	 * Called when we get a non-200 response. By default we don't do anything
	 * but log a message, but you can override this to handle
	 * non-200 responses as required.
	 */
	public void onError(int responseCode) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
			AppUtils.getInstance().log(2,
						"Got unexpected response from " + requestName + ": " + responseCode);
		}
	}
	
	/**
	 * Called by the stack for each response: it is announced to onResponse, then handled by
	 * responseReceived.
	 */
	@Override
	public void a(com.jalreto.stack.a.a.a.a.b clientResponse) {
		onResponse(new ResponseEvent(clientResponse));
		responseReceived(clientResponse);
	}

	/**
	 * Called by the stack when no response came in time; handled by onTimeout.
	 */
	@Override
	public void a(com.jalreto.stack.gov.nist.siplite.aa sipRequest) {
		onTimeout(sipRequest);
	}

	/**
	 * Called when a response arrived, before it is handled. By default nothing is done.
	 */
	public void onResponse(ResponseEvent responseEvent) {
	}

	/**
	 * Called when the request was given up before it was answered. By default nothing is done.
	 */
	public void onStopped() {
	}

	/**
	 * Return true once a 200 response to the request we are tracking has arrived.
	 */
	public final boolean isResponseReceived() {
		return this.responseReceived;
	}
	
	/**
	 * Get the name of the request we are tracking.
	 */
	public final String getRequestName() {
		return requestName;
	}
	
}
