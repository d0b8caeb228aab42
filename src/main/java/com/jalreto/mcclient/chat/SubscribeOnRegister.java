package com.jalreto.mcclient.chat;

import android.os.IBinder;

import com.jalreto.mcclient.service.SipListener;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.signal.CallHistory;

/**
 * One-shot listener that retries the subscription once the service reports code 2 or 14.
 */
final class SubscribeOnRegister implements SipListener {

    final String presenceId;

    final SubscriptionRefresher refresher;

    SubscribeOnRegister(SubscriptionRefresher refresher, String presenceId) {
        super();
        this.refresher = refresher;
        this.presenceId = presenceId;
    }

    @Override
    public final IBinder asBinder() {
        // Has no binder; this listener is used only in-process.
        return null;
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onStopped() {
    }

    @Override
    public final void onMessage(String s) {
    }

    @Override
    public final void onSessionCreated(CallHistory h) {
    }

    @Override
    public final void onStateChanged(boolean r) {
    }

    @Override
    public final void onError(int code, String m) {

        switch(code) {
            case 2:
            case 14:
                // The retry runs before unregistering; if still unregistered, subscribe2 adds
                // another listener.
                refresher.subscribe2(this.presenceId);
                SipService.getInstance().unregisterListener(this);
                break;
        }
    }
}
