/*
 * Tries to end the call through AppUtils.endCall on the application context, logs whether it
 * worked, and falls back to the call card's own hangUp only when it reports failure.
 */
package com.jalreto.mcclient.gui.call;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;

final class EndCallCheckRunnable implements Runnable {
    final CallCard callCard;

    EndCallCheckRunnable(CallCard callCard) {
        this.callCard = callCard;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean callResult = AppUtils.endCall(AppUtils.getContext());
        AppUtils.log("JalretoCallCard", "end call succeeded? " + callResult, LogLevel.DEBUG);
        if (!callResult) {
            this.callCard.hangUp();
        }
    }
}
