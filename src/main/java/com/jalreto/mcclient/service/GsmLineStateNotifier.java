/*
 * Keeps the SIP server informed that a GSM call is in progress by sending NOTIFY messages with
 * "active", "ongoing" or "inactive". setGsmLineState2 sends the messages. NotifyResponseListener
 * reacts to each response by calling scheduleNotify2 with its interval. That arms a Timer whose
 * NotifyTask calls setGsmLineState2 again with the current lineActive, so refreshes repeat every
 * half interval while the line is active. Sending "inactive" with interval zero ends the cycle.
 * One shared instance is created on demand and dropped by destroy.
 */
package com.jalreto.mcclient.service;

import android.content.Context;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.sip.ConnectionStatus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends SIP NOTIFY message to the server, informing about state of the GSM
 * voice call.
 *
 */

public final class GsmLineStateNotifier {
    private static final String TAG = "GsmLineStateNotifier";
    /**
     * Interval in seconds handed to the response listener while the line is active; refreshes run
     * at half of it, i.e. every 600 seconds.
     */
    public static final int NOTIFY_INTERVAL_SECONDS = 1200;
    private static GsmLineStateNotifier instance;
    /**
     * Read once at construction, so a changed setting takes effect only after destroy and a new
     * getInstance.
     */
    private final boolean gsmEnabled;
    private final NotifyResponseListener responseListener;
    private Timer timer;
    private TimerTask pendingTask;
    /**
     * Package-visible so NotifyTask can resend the current state.
     */
    boolean lineActive;

    private GsmLineStateNotifier(Context ctx) {
        lineActive = false;
        Context ctx2;
        if (ctx != null)
            ctx2 = ctx;
        else
            ctx2 = AppUtils.getAppContext();
        gsmEnabled = AppSettings.isGsmLineStateEnabled(ctx2);
        responseListener = new NotifyResponseListener();
    }

    /**
     * The context is used only when the instance is first created; later calls return the existing
     * instance and ignore it.
     */
    public static synchronized GsmLineStateNotifier getInstance(Context ctx) {
        if (instance == null)
            instance = new GsmLineStateNotifier(ctx);
        return instance;
    }

    /**
     * Cancelling the timer also drops any pending refresh, so no NOTIFY is resent after destroy.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            if (instance.timer != null) {
                instance.timer.cancel();
                instance.timer = null;
            }
            instance = null;
        }
    }

    /**
     * The factor is halved, so the listener's 1200-second interval arms a refresh after 600
     * seconds; nothing happens when no instance exists.
     */
    public static synchronized void scheduleNotify2(int delayFactor) {
        if (instance != null) {
            instance.rescheduleNotify(delayFactor / 2);
        }
    }

    /**
     * The delay is in seconds and is converted to milliseconds, e.g. 600 becomes 600000. At most
     * one task is pending: a new task replaces the previous one, and an inactive line cancels the
     * timer instead.
     */
    private synchronized void rescheduleNotify(int delayFactor) {
        if (lineActive) {
            AppLog.logDebug(TAG, "scheduleNotify(" + delayFactor + ")");
            if (timer == null)
                timer = new Timer();
            else if (pendingTask != null) {
                pendingTask.cancel();
                // purge removes the cancelled task from the timer's queue.
                timer.purge();
            }
            pendingTask = new NotifyTask(this);
            timer.schedule(pendingTask, delayFactor * 1000);
        } else if (timer != null) {
            timer.cancel();
            // Nulling the field matters because a cancelled Timer cannot schedule again; the next
            // reschedule creates a fresh one.
            timer = null;
        }
    }

    public final synchronized void setGsmLineState2(boolean isActive) {
        try {
            // Nothing is sent unless the feature is enabled and the device has WiFi or 3G data.
            if (gsmEnabled && (ConnectionStatus
                    .isWifi() || ConnectionStatus.is3G())) {
                if (isActive) {
                    SipService.getInstance();
                    if (SipService.isSipRegistered()) {
                        AppLog.logInfo(TAG, "setGsmLineState() - active");
                        // The first activation sends "active"; later calls while active, including
                        // timer refreshes, send "ongoing".
                        if (!lineActive) {
                            responseListener.clearPending();
                            responseListener.setInterval(NOTIFY_INTERVAL_SECONDS);
                            SipService.getInstance().sipStack.sendGsmLineNotify(
                                    SipService.getInstance().sipManager, responseListener,
                                    "active");
                            lineActive = true;
                        } else {
                            responseListener.clearPending();
                            responseListener.setInterval(NOTIFY_INTERVAL_SECONDS);
                            SipService.getInstance().sipStack.sendGsmLineNotify(
                                    SipService.getInstance().sipManager, responseListener,
                                    "ongoing");
                        }
                    }
                } else if (lineActive) {
                    AppLog.logInfo(TAG, "setGsmLineState() - inactive");
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    SipService.getInstance();
                    if (SipService.isSipRegistered()) {
                        responseListener.clearPending();
                        // Interval zero keeps NotifyResponseListener from scheduling another
                        // refresh after the "inactive" response.
                        responseListener.setInterval(0);
                        SipService.getInstance().sipStack.sendGsmLineNotify(
                                SipService.getInstance().sipManager, responseListener,
                                "inactive");
                    }
                    // The line counts as inactive even when SIP is unregistered and no NOTIFY was
                    // sent.
                    lineActive = false;
                } else if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        } catch (IllegalStateException e) {
            // lineActive keeps its previous value when the failure happens before it is assigned.
            AppUtils.log(TAG,
                    (new StringBuilder())
                            .append("setGsmLineState(")
                            .append(isActive)
                            .append(") - Exception occurred:").toString(), e);
        }
    }
}
