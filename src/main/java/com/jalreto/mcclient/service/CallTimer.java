/*
 * Drives a once-per-second call timer that tells listeners how long a call has run. startTimer
 * records the start time and hands tickRunnable to a DelayedRunner built on timerHandler, with a
 * zero delay and an INTERVAL_MS period. Each tick posts message 0 to timerHandler, whose
 * CallTimerHandler passes the elapsed milliseconds to every listener. startTime doubles as the
 * running flag: both the tick and the handler do nothing while it is 0. initTimerHandler must
 * therefore run before startTimer, or ticks are dropped.
 */
package com.jalreto.mcclient.service;

import android.os.Handler;

import com.jalreto.features.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CallTimer extends Handler {

    private static final String TAG = "CallTime";

    private static final int MSG_TICK = 0;

    private static final boolean ENABLED = true;

    private static final long INTERVAL_MS = 1000L; // Interval in milliseconds between ticks

    static Handler timerHandler;

    private static DelayedRunner timer;

    static long startTime;

    static List<CallTimeListener> listeners = new ArrayList<CallTimeListener>(5);

    private static final Runnable tickRunnable = new CallTimerTick();

    public static void initTimerHandler() {
        if (timerHandler == null) {
            timerHandler = new CallTimerHandler();
        }
    }

    public static void addListener(CallTimeListener listener) {
        // Duplicates are skipped, so a listener is notified once per tick however often it is
        // added.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void startTimer() {

        AppLog.logDebug(TAG, "start()...mTimer == null? " + ((timer == null)));
        if (timer == null) {
            startTime = new Date().getTime(); // mark the timer as started (avoid potential double-starts)
            AppLog.logDebug(TAG, "mTimeStarted? " + startTime);
            timer = new DelayedRunner(timerHandler);
            timer.postRepeating(tickRunnable, 0L, INTERVAL_MS);
        }
    }

    public static void removeListener(CallTimeListener listener) {
        listeners.remove(listener);
    }

    public static void stopTimer() {

        AppLog.logDebug(TAG, "stop()...");
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception ex) {
            AppUtils.log(TAG, ex);
        } finally {
            // Cleared in finally so that even a failing cancel leaves the timer restartable and
            // the handler silent.
            timer = null;
            startTime = 0L; // stop display
        }
        AppLog.logDebug(TAG, "mTimer == null? " + ((timer == null)) + "; mTimeStarted: " + startTime);
    }

}
