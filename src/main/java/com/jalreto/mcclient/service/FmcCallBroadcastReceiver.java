/*
 * Places calls requested through FMC intents, using static state shared across threads.
 * handleIntent stores the intent and starts an FmcCallThread, and notifyWaiter wakes one thread
 * waiting on lock when pending is set. placeFmcCall extracts the destination from the URI and
 * passes it to the call manager, unless a call is already active.
 */
package com.jalreto.mcclient.service;

import android.content.Intent;
import android.net.Uri;

import com.jalreto.features.AppUtils;

/**
 * <p><b>Title:</b> FmcCallBroadcastReceiver</p>
 * <p><b>Description:</b> <code>FmcCallBroadcastReceiver</code> 
 * handles FMC call intents, e.g. from the browser,
 * and places the call.
 */
public class FmcCallBroadcastReceiver {

    public static final String ACTION_FMC_CALL = "com.jalreto.fmc.action.FMCCALL";

    public static final String SCHEME_FMC  = "fmccall";
    public static final String SCHEME_HTTP = "http";

    public static final String HOST_FMC  = "www.fmccall.com";

    private static final String TAG = "FmcCallBroadcastReceiver";

    static Intent pendingIntent;

    static final Object lock = new Object();
    static volatile boolean pending = false;

    /**
     * pending is checked before locking and cleared inside the lock after notify, so a call with
     * nothing waiting does nothing.
     */
    public static void notifyWaiter() {
        if (pending) {
            synchronized (lock) {
                lock.notify();
                pending = false;
            }
        }
    }

    public static void handleIntent(Intent intent) {
        pendingIntent = intent;
        new FmcCallThread().start();
    }

    public static void placeFmcCall(Intent intent) {
        if (SipService.getCallManager().isCallActive()) {
            return;
        }
        AppLog.logDebug(TAG,
            "going to make fmc call..."
                + (intent != null && intent.getData() != null ? intent.getData().getPath() : null));
        Uri data = intent != null ? intent.getData() : null;
        if (data != null) {
            AppLog.logDebug(TAG, "data received: " + data);
            String scheme = data.getScheme();
            String destination = "";

            if (SCHEME_FMC.equalsIgnoreCase(scheme)) {
                destination = data.getHost();
            } else if (SCHEME_HTTP.equalsIgnoreCase(scheme) && HOST_FMC.equalsIgnoreCase(data.getHost())) {
                destination = data.getLastPathSegment();
            }

            AppLog.logDebug(TAG,
                "Now trying to place call to number " + destination);
            try {
                SipService.getCallManager().placeCall(destination);
            } catch (Exception e) {
                AppUtils.log(TAG,
                    "Exception occurred while trying to make FMC call: ",
                    e);
            }
        } else {
            AppLog.logError(TAG, "Intent data is null!");
        }
    }
}
