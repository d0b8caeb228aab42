/*
 * Handles tick messages (what 0) while CallTimer.startTime is set, passing every listener the
 * milliseconds elapsed since that start.
 */
package com.jalreto.mcclient.service;

import android.os.Handler;
import android.os.Message;

final class CallTimerHandler extends Handler {

    @Override 
    public synchronized void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0: // tick message
                // A startTime of 0 means stopTimer has run, so late ticks are ignored.
                if (CallTimer.startTime > 0L) {

                    for (CallTimeListener listener : CallTimer.listeners) {
                        listener.onElapsed(System.currentTimeMillis() - CallTimer.startTime);
                    }
                }
                break;
            default:
                break;
        }
    }
}
