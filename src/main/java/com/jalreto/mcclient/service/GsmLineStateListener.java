/*
 * Forwards each phone state number from GsmCallStateListener to GsmLineStateNotifier as a GSM line
 * flag. When the line goes idle during an enterprise call, it clears that flag in SipService and
 * starts a GsmHangupThread on the running service.
 */
package com.jalreto.mcclient.service;

import android.content.Context;

/**
 * Passes the states reported by GsmCallStateListener to GsmLineStateNotifier: the GSM line is
 * active while a call rings (6) or is off hook (10), inactive when idle (8). When a call of the
 * enterprise line ends, the app is brought back to the front.
 */
public final class GsmLineStateListener implements StateListener {
    private final Context context;

    public GsmLineStateListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onStateChanged(int state) {
        GsmLineStateNotifier.getInstance(context).setGsmLineState2(state == 6 || state == 10);
        if (state == 8 && SipService.isEnterpriseCall) {
            SipService.isEnterpriseCall = false;
            new GsmHangupThread(SipService.getInstance()).start();
        }
    }
}
