package com.jalreto.mcclient.chat;

import android.content.Context;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipListener;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.CallManager;
import com.jalreto.mcclient.sip.RegStateMachine;
import com.jalreto.mcclient.sip.SipRequest;
import com.jalreto.mcclient.sip.SipStack;

import java.util.Timer;

/**
 * Thread which refreshes SIP subscriptions for a presence ID. {@link #startIfNotRunning(String)}
 * starts the refresher thread if it is not already running; {@link #stopIfRunning()}
 * stops it and forgets the presence ID.
 */
public final class SubscriptionRefresher {


    private static final String TAG = "FmcSubscriptionRefresher";

    /**
     * Lazily created singleton; destroy and resetInstance clear it, so the next getInstance builds
     * a new one.
     */
    private static SubscriptionRefresher instance;

    final Context context;

    /**
     * Created lazily by getTimer and cancelled on stop, so later scheduling uses a new Timer.
     */
    private Timer timer;

    private Thread thread;

    String presenceId;

    boolean running;

    boolean active;

    /** The refresh mode of the thread; MODE_DEFAULT = 0 for 1-second delays, MODE_ALT = 1 for 10-second delays. */
    volatile int delayMode = 0;

    /**
     * Set by pauseRefresh without lock; resumeRefresh clears it, then notifies one waiter on
     * waitLock.
     */
    static boolean waiting = false;

    /**
     * Reset to 0 on start and stop, so recentlyRefreshed reports false right after either.
     */
    static long lastRefreshTime;

    private static final int MODE_ALT = 1;

    private static final int MODE_DEFAULT = 0;

    private final Runnable refreshRunnable = new RefresherTask(this);

    static final Object waitLock = new Object();


    private SubscriptionRefresher(Context context) {

        super();

        this.running = true;
        this.active = false;
        this.presenceId = null;
        this.context = context;
    }

    protected static synchronized SubscriptionRefresher getInstance(Context context) {
        if(instance == null) {
            instance = new SubscriptionRefresher(context);
        }
        return instance;
    }

    protected static synchronized void resetInstance() {
        instance = null;
    }

    void scheduleRefresh(int delay) {
        if (delay == 0) {
            // A delay of 0 means the default of 300000 ms, which is 5 minutes.
            delay = 300000;
        }

        this.getTimer().schedule(new RefreshTask(this), delay);
    }

    static boolean canRefresh(SipStack stack) {
        boolean canRefresh = false;

        if(stack == null) {
            AppLog.logError(TAG, "sip stack helper is null, FmcSubscriptionRefresher cannot run(), re-schedule for later");
        }
        else if(SipService.getInstance().isInfoRegistering() && SipService.getInstance().isGsmCallActive()) {
            AppLog.logDebug(TAG, "In infoReg and gsm call active, re-schedule for later");
        }
        else if(SipService.getInstance().isInCall()) {
            AppLog.logDebug(TAG, "In call, re-schedule for later");
        }
        else {
            canRefresh = true;
        }

        return canRefresh;
    }

    private void scheduleSubscribe(String presenceId) {
        // The retry runs 3 seconds later and calls subscribe2 again.
        getTimer().schedule(new SubscribeRetryTask(this, presenceId), 3000L);
    }

    protected static long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public static void pauseRefresh() {
        AppUtils.log(TAG, "Thread waiting...", LogLevel.DEBUG);
        waiting = true;
    }


    public static void resumeRefresh() {
        waiting = false;
        synchronized (waitLock) {
            AppUtils.log(TAG, "Send notify to wake up...", LogLevel.DEBUG);
            // notify wakes only one thread waiting on waitLock.
            waitLock.notify();
        }
    }

    /**
     * Not synchronized; concurrent first calls could each create a Timer.
     */
    final Timer getTimer() {

        if(timer == null){
            timer = new Timer();
        }

        return timer;
    }

    void updateDelayMode() {

        if(SipService.getInstance().isInfoRegistering() && SipService.getInstance().isGsmCallActive()) {
            delayMode = MODE_ALT;
        }
        else if(CallManager.isCallInProgress()) {
            delayMode = MODE_ALT;
        }
        else {
            // use default delay
            delayMode = MODE_DEFAULT;
        }
    }

    static boolean recentlyRefreshed() {

        long currentTime = System.currentTimeMillis();
        long delta = currentTime - lastRefreshTime;
        // 30000 ms: a refresh within the last 30 seconds counts as recent.
        long maxDelta = 30000;

        boolean result = true;

        if (delta <= maxDelta) {
            AppLog.logDebug(TAG, "recentlyRefreshedSubscriptions() called, delta <= maxDelta returning true.  delta: " + delta + " maxdelta: " + maxDelta);

        } else {
            AppLog.logDebug(TAG, "recentlyRefreshedSubscriptions() called, delta > maxDelta,. returning false.  delta: " + delta + " maxdelta: " + maxDelta);
            result = false;
        }
        return result;

    }

    /**
     * Despite the name, this selects the longer 10-second mode.
     */
    private void setFastDelay() {
        // 10 second delay
        delayMode = MODE_ALT;
    }

    /**
     * Despite the name, this selects the shorter 1-second mode.
     */
    private void setSlowDelay() {
        // 1 second default delay
        delayMode = MODE_DEFAULT;
    }

    /**
     * Determine how long to wait before refreshing the subscriptions. The normal delay is 1 second,
     * but it is 10 seconds in the alternate mode (VoIP call, or infoRegister with an active GSM call).
     * @return The refresh delay, in milliseconds
     */
    int getDelayMillis() {

        int delay = 1000;

        switch(delayMode) {
            case MODE_DEFAULT:
                delay = 1000;
                break;
            case MODE_ALT:
                // For example, during a VoIP call updateDelayMode selects MODE_ALT, giving 10000
                // ms.
                delay = 10000;
                break;
        }

        return delay;
    }

    protected final void startIfNotRunning(String presenceId) {

        try {
            AppLog.logDebug(TAG, "FmcSubscriptionRefresher.startIfNotRunning()");


            // A live thread keeps its old presenceId; the new id is ignored.
            if(thread != null && thread.isAlive()) {
                AppLog.logDebug(TAG, "FmcSubscriptionRefresher thread already running, leave it alone..");
            }
            else {
                lastRefreshTime = 0;
                running = true;
                this.presenceId = presenceId;

                thread = new Thread(refreshRunnable,"FmcSubscriptionRefresher");

                thread.start();
            }
        }

        catch(RuntimeException e) {
            AppUtils.log(TAG, "Exception in FmcSubscriptionRefresher.startIfNotRunning():", e);
        }
    }

    protected final void destroy() {
        stopIfRunning();
        // Clears the static field directly, without the class lock that getInstance uses.
        instance = null;
    }

    protected final void subscribe2(String presenceId) {
        if(AppUtils.isValid(presenceId)) {
            try {
                SipStack stack = SipService.getInstance().sipStack;
                RegStateMachine sm = SipService.getInstance().regStateMachine;

                if(stack == null) {
                    AppLog.logError(TAG, "sip stack helper is null, cannot subscribe, " +
                            "re-schedule for later (3 seconds)");

                    getTimer().schedule(new SubscribeRetryTask(this, presenceId), 3000L);
                }
                else if(!SipService.getInstance().isRegistered()) {
                    // When not registered, the subscription is deferred until the listener
                    // receives error code 2 or 14.
                    SipListener listener = new SubscribeOnRegister(this, presenceId);
                    SipService.getInstance().registerListener(listener);
                }
                else {
                    stack.subscribe(sm, new SipRequest(true), presenceId);
                    AppLog.logDebug(TAG, "subscribe for presence id '" + presenceId + "' initiated");
                }
            }
            catch(Exception e) {
                AppUtils.log(TAG, "Exception while trying to subscribe to a presence id (subscribe()):", e);
            }
        }
    }

    protected final boolean isActive() {
        return active;
    }

    protected final void stopIfRunning() {
        try {
            AppLog.logDebug(TAG, "FmcSubscriptionRefresher.stopIfRunning()");


            // active is cleared first, then the thread is interrupted, the timer cancelled and the
            // id dropped.
            active = false;
            if(thread != null && thread.isAlive()) {
                try {
                    thread.interrupt();
                }
                catch(Exception e) {
                    AppUtils.log(TAG, "Exception trying to interrupt FmcSubscriptionRefresher: ", e);
                }
            }
            else {
                AppLog.logDebug(TAG,"FmcSubscriptionRefresher thread already dead, leave it alone.. ");
            }
            // The reference is dropped even if the interrupted thread is still finishing.
            thread = null;

            running = false;
            lastRefreshTime = 0;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            presenceId = null;
        }

        catch(Exception e) {
            AppUtils.log(TAG, "Exception FmcSubscriptionRefresher.stopIfRunning(): ", e);
        }
    }

}
