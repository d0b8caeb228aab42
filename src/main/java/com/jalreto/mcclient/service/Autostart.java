/*
 * Launches the MCClient activity when the device finishes booting and the autostart setting is on.
 */
package com.jalreto.mcclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.MCClient;

/**
 * <p><b>Title:</b> Autostart</p>
 * <p><b>Description:</b> <code>com.jalreto.mcclient.service.Autostart</code> is
 * the broadcast receiver for autostart.
 * 
 */
public class Autostart extends BroadcastReceiver {
    public static final String TAG = "Autostart";

    /**
     * Starts the client after boot if autostart is enabled.
     * 
     * @param context
     *            context
     * @param intent
     *            intent
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        Log.d(TAG, "autostart intent received");
        // Both conditions must hold; any other action, or autostart turned off, leaves the
        // receiver with nothing to do beyond the debug log.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && AppSettings.isAutostartEnabled(context)) {
            Intent startIntent = new Intent(context, MCClient.class);
            // NEW_TASK is needed because a receiver's context is not an activity, and SINGLE_TOP
            // reuses an instance already at the top instead of stacking another one.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(startIntent);
        }

    }
}
