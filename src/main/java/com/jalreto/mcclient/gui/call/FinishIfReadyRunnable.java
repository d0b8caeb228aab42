/*
 * Closes the call card only while HttpsCallback.insecureMode is set, clearing
 * SipService.callCardActive before finish; otherwise running it has no effect.
 */
package com.jalreto.mcclient.gui.call;

import com.jalreto.mcclient.service.HttpsCallback;
import com.jalreto.mcclient.service.SipService;

final class FinishIfReadyRunnable implements Runnable {
    final CallCard callCard;

    FinishIfReadyRunnable(CallCard callCard) {
        this.callCard = callCard;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (HttpsCallback.insecureMode) {
            SipService.callCardActive = false;
            this.callCard.finish();
        }
    }
}
