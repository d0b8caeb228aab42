/*
 * Waits about a second on its own thread, swallowing any exception from the sleep, and then brings
 * MCClient to the front.
 */
package com.jalreto.mcclient.service;

import android.content.Intent;

import com.jalreto.mcclient.gui.MCClient;

// Sends a launch intent to the MCClient activity when a GSM session is detected as ending.
final class GsmHangupThread extends Thread {
    final SipService service;
    GsmHangupThread(SipService service) {
        this.service = service;
    }
    
    @Override
    public final void run() {
		AppLog.logDebug("SipService", "handleGsmCallStateChangedToClosed(): waiting for native BB phone app to finish hanging up...");
		try {
			Thread.sleep(1000);
		} catch (Exception e) {		
		}
		AppLog.logDebug("SipService", "handleGsmCallStateChangedToClosed(): now sending intent...");
		Intent intent = new Intent(service, MCClient.class);
		// Required because the activity is started from a Service context rather than from an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
	}
}
