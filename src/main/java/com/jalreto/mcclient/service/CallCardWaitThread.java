/*
 * Polls up to 15 times at 200 ms intervals, about 3 seconds, while the service's visibleFlag stays
 * true, and recreates the call card after any poll that finds it hidden.
 */
package com.jalreto.mcclient.service;

import com.jalreto.mcclient.gui.call.CallCard;

// Waits for the CallCard and creates it while it is not visible.
final class CallCardWaitThread extends Thread {
    final SipService service;

    final String callId;

    final String number;

    CallCardWaitThread(SipService service, final String callId, final String number) {
        this.service = service;
        this.callId = callId;
        this.number = number;
    }

	@Override
	public final void run() {
        int i = 0;
        while (i < 15 && this.service.visibleFlag) {
            i++;
            AppLog.logDebug("SipService", "mIsVisible i: " + i + "; CallCard.isVisible(): "
                    + CallCard.isVisible());
            try {
                // An interrupt is only printed and the loop keeps going, so interrupting does not
                // end the thread early.
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!CallCard.isVisible()) this.service.createCallCard(callId, number);
        }
    }
}
