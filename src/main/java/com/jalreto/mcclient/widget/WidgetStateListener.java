/*
 * Turns SIP service events into status intents for WidgetStatusService. Registration codes map to
 * a status text and an icon, and start and stop have fixed texts. Every result goes out through
 * one startService call with the text and icon as extras. Codes outside the table and all other
 * callbacks send nothing.
 */
package com.jalreto.mcclient.widget;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalreto.mcclient.service.SipListener;
import com.jalreto.mcclient.service.signal.CallHistory;
import com.nordemex.nfonclient.gui.R;

/**
 * Hands the registration status of the SIP service to WidgetStatusService as status intents.
 */
final class WidgetStateListener implements SipListener {
    private final Context context;

    WidgetStateListener(Context context) {
        this.context = context;
    }

    /**
     * Status codes: 1 registering, 2 and 14 registered, 3 and 16 failed, 5 not registered, 8
     * logged off.
     */
    @Override
    public void onError(int code, String text) {
        int textId;
        // The ready icon is the default. Only the registered codes swap it, so for example code 3
        // sends the failed text with the ready icon.
        int icon = R.drawable.widget_ap_ready_gprs;
        if (code == 1) {
            textId = R.string.status_registering;
        } else if (code == 2 || code == 14) {
            textId = R.string.status_registered;
            icon = R.drawable.widget_ap_registered;
        } else if (code == 3 || code == 16) {
            textId = R.string.status_failed;
        } else if (code == 5 || code == 8) {
            textId = R.string.status_not_registered;
        } else {
            // Any other code, for example 4, returns without sending, so the widget keeps its last
            // status.
            return;
        }
        sendState(context.getString(textId), icon);
    }

    @Override
    public void onStarted() {
        sendState(context.getString(R.string.status_started), R.drawable.widget_ap_ready_gprs);
    }

    @Override
    public void onStopped() {
        sendState(context.getString(R.string.status_stopped), R.drawable.widget_ap_ready_gprs);
    }

    /**
     * Sets no update flag, so WidgetStatusService receives the new status rather than a request to
     * resend.
     */
    private void sendState(String text, int icon) {
        Intent intent = new Intent(context, WidgetStatusService.class);
        intent.putExtra(WidgetStatusService.EXTRA_STATE_TXT, text);
        intent.putExtra(WidgetStatusService.EXTRA_STATE_ICON, icon);
        context.startService(intent);
    }

    /**
     * These events do not change the widget, so they are ignored.
     */
    @Override
    public void onStateChanged(boolean active) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onSessionCreated(CallHistory callHistory) {
    }

    @Override
    public IBinder asBinder() {
        // No binder is returned. The listener is added in-process through SipService.addListener.
        return null;
    }
}
