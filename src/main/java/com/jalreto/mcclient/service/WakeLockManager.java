/*
 * Keeps one process-wide instance that owns several PowerManager wake locks and hands them out
 * through paired calls. disableSleep and enableSleep take and drop a screen-bright lock, and also
 * a partial CPU lock unless cpuWakeLockHeld is set. poke2 holds a separate non-counted partial
 * lock for a given time, but only while sleep is not disabled. acquireCpuWithTimeout2 and
 * releaseCpuWithTimeout manage another partial lock under a static monitor, and fullWakeUp briefly
 * lights the screen past the keyguard. The release paths shown check isHeld first and null their
 * fields, so the next acquire builds a fresh lock.
 */
package com.jalreto.mcclient.service;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.gui.MCClient;

/**
 * Support for wake locks, keeps CPU alive, and gives the ability to turn
 * on/off all sleeping
 */
@SuppressWarnings("deprecation")
public final class WakeLockManager
{
    /**
     * Base tag for the locks; the CPU, screen and timeout locks append a suffix, so each shows
     * under its own name.
     */
    private static final String AWAKE_TAG = "com.jalreto.mcclient.service.AwakeProperty";
    private static final String AWAKE_SHORT_TAG = "AwakeProperty";
    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static WakeLockManager instance = null;

    /** This is the timeout for acquireCpuWithTimeout2(). */
    public static final long CPU_TIMEOUT_MS = 90000L;

    /**
     * Each manager field also acts as a marker: acquireWakeLocks builds a lock only while both it
     * and its manager are null, and the release paths null both.
     */
    private PowerManager powerManager;
    private PowerManager screenPowerManager;
    private WakeLock pokeWakeLock;
    private WakeLock cpuWakeLock;
    private WakeLock screenWakeLock;
    private WakeLock standbyWakeLock;
    private WakeLock cpuTimeoutWakeLock;
    /**
     * disableSleep and enableSleep read this to decide whether to take and drop the CPU lock;
     * releaseCpu clears it.
     */
    private boolean cpuWakeLockHeld = false;
    /**
     * True from acquireWakeLocks until releaseWakeLocks; poke2 does nothing while it is set.
     */
    private boolean sleepDisabled = false;
    private final Context context;
    /**
     * Static monitor that guards only cpuTimeoutWakeLock; the other fields are changed without
     * locking.
     */
    private static final Object lock = new Object();

    /**
     * Create a new AwakeProperty with the current context.
     * @param context the context to use
     */
    private WakeLockManager(Context context)
    {
        this.context = context;
		// Without a context the poke and standby locks stay null, and poke2 then logs an error
		// instead of acquiring.
		if (context != null)
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			this.pokeWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AWAKE_TAG);
			// The lock is not reference counted, so repeated acquires do not pile up and one
			// release frees it.
			this.pokeWakeLock.setReferenceCounted(false);
			this.standbyWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Standby");
			this.standbyWakeLock.setReferenceCounted(false);
		}
    }

    public static synchronized WakeLockManager getInstance()
    {
        if (instance == null)
        {
            // The context is read only here, on first use; later calls return the same object
            // built from it.
            instance = new WakeLockManager(SipService.getContext());
        }
        return instance;
    }

    private void acquireWakeLocks(boolean cpuToo)
    {
		// With cpuToo, a partial lock is created and held with no timeout until
		// releaseWakeLocks(true) or releaseCpu drops it; while that lock exists, another call does
		// not create a second one.
		if (cpuToo && powerManager == null && cpuWakeLock == null)
		{
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AWAKE_TAG + "_CPU_ONLY");
			cpuWakeLock.acquire();
		}
		// The screen-bright lock is taken whatever cpuToo is, so the screen stays on until
		// releaseWakeLocks runs.
		if (screenPowerManager == null && screenWakeLock == null)
		{
			screenPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			screenWakeLock = screenPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, AWAKE_TAG
					+ "_SCREEN_ONLY");
			screenWakeLock.acquire();
		}
		sleepDisabled = true;
    }

    private void releaseWakeLocks(boolean cpuToo)
    {
        sleepDisabled = false;
		// When cpuToo is false the CPU lock is left as it is, whether held or not.
		if (cpuToo)
		{
			if (cpuWakeLock != null && cpuWakeLock.isHeld())
			{
				try
				{
					cpuWakeLock.release();
				} catch (Throwable e)
				{
					AppUtils.log(AWAKE_SHORT_TAG,
							"enableSleep(): Exception when trying to release wakelock: ", e);
				}
			}
			// Cleared even after a failed release, so the next acquireWakeLocks(true) creates a
			// new lock.
			cpuWakeLock = null;
			powerManager = null;
		}

		if (screenWakeLock != null && screenWakeLock.isHeld())
		{
			try
			{
				screenWakeLock.release();
			} catch (Throwable e)
			{
				AppUtils.log(AWAKE_SHORT_TAG,
						"enableSleep(): Exception when trying to release screen wakelock: ", e);
			}
		}
		screenWakeLock = null;
		screenPowerManager = null;
    }

    private void acquireCpu()
    {
        if ("AMC".equalsIgnoreCase(MCClient.clientType))
        {
            AppUtils.log(AWAKE_SHORT_TAG, "acquireCPU(): client is AMC => not acquiring CPU wakelock", LogLevel.DEBUG);
        }
        else
        {
			if (cpuWakeLock == null)
			{
				powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AWAKE_TAG
						+ "_CPU_ONLY");
				AppUtils.log(AWAKE_SHORT_TAG, "Acquiring partial wakelock...", LogLevel.DEBUG);
				cpuWakeLock.acquire();
				cpuWakeLockHeld = true;
			}
        }
    }

    public void releaseCpu()
    {
		// Releases the CPU lock whichever path created it, and resets cpuWakeLockHeld so
		// disableSleep and enableSleep will handle that lock again.
		if (cpuWakeLock != null && cpuWakeLock.isHeld())
		{
			AppUtils.log(AWAKE_SHORT_TAG, "Releasing partial wakelock...", LogLevel.DEBUG);
			try
			{
				cpuWakeLock.release();
			} catch (Throwable e)
			{
				AppUtils.log(AWAKE_SHORT_TAG,
						"releaseCPU(): Exception when trying to release wakelock: ", e);
			}
		}
		cpuWakeLock = null;
		powerManager = null;
		cpuWakeLockHeld = false;
    }

	/**
	 * Acquires a partial wake lock with a timeout of CPU_TIMEOUT_MS to avoid a
	 * scenario where the CPU stays awake indefinitely. The wake lock is created
	 * on first use and can be released with releaseCpuWithTimeout().
	 */
	public void acquireCpuWithTimeout2()
	{
		synchronized (lock) {
			if (CPU_TIMEOUT_MS <= 0)
			{
				AppUtils.log(AWAKE_SHORT_TAG, "acquireCpuWithTimeout(): invalid timeout parameter: "
						+ CPU_TIMEOUT_MS + ", aborting...", LogLevel.ERROR);
				return;
			}
			// Built once and then reused; because it is not reference counted, several acquires
			// need only one release.
			if (cpuTimeoutWakeLock == null)
			{
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				cpuTimeoutWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AWAKE_TAG
						+ "_CPU_ONLY_TIMEOUT");
				cpuTimeoutWakeLock.setReferenceCounted(false);
			}
			AppUtils.log(AWAKE_SHORT_TAG, "acquireCpuWithTimeout(): Acquiring partial wakelock with timeout "
					+ CPU_TIMEOUT_MS, LogLevel.DEBUG);
			// The lock frees itself after 90 000 ms if releaseCpuWithTimeout is not called first.
			cpuTimeoutWakeLock.acquire(CPU_TIMEOUT_MS);
		}
    }

    /**
     * Release the CPU wake lock that was acquired with a timeout.
     */
    public void releaseCpuWithTimeout()
    {
		synchronized (lock) {
			if (cpuTimeoutWakeLock != null && cpuTimeoutWakeLock.isHeld())
			{
				AppUtils.log(AWAKE_SHORT_TAG, "releaseCPUWithTimeout(): Releasing partial wakelock...", LogLevel.DEBUG);
				try
				{
					cpuTimeoutWakeLock.release();
				} catch (Throwable e)
				{
					AppUtils.log(AWAKE_SHORT_TAG,
							"releaseCPUWithTimeout(): Exception when trying to release wakelock: ", e);
				}
			}
			// Nulled so that the next acquireCpuWithTimeout2 creates a fresh lock.
			cpuTimeoutWakeLock = null;
		}
    }

    private void wakeUpScreen()
    {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn = false;
        screenOn = pm.isScreenOn();

		if (!screenOn)
		{
			AppUtils.log(AWAKE_SHORT_TAG,
					"WLAN connection aquired, waking up screen to force the system to return proper RSSI values.",
					LogLevel.DEBUG);
			WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, AWAKE_TAG);
			wakeLock.acquire();
			try
			{
				wakeLock.release();
			} catch (Throwable e)
			{
				AppUtils.log(AWAKE_SHORT_TAG, "wakeUpScreen(): Exception when trying to release wakelock: ", e);
			}
		}
    }

    /**
     * Acquires the CPU for the preset default time.
     */
    private void pokeDefault()
    {
        poke2(10000);
    }

    /**
     * Acquires the partial standby wake lock.
     */
    private void acquireStandbyLock()
    {
		if (standbyWakeLock != null)
		{
			standbyWakeLock.acquire();
			AppLog.logDebug(AWAKE_SHORT_TAG, "Reference to partial mStandbyWakeLock acquired");
		}
    }

    private void releaseStandbyLock()
    {
		if (standbyWakeLock != null && standbyWakeLock.isHeld())
		{
			standbyWakeLock.release();
			AppLog.logDebug(AWAKE_SHORT_TAG, "Reference to partial mStandbyWakeLock released.");
		}
    }

    /**
     * Acquires the CPU for a specified amount of time.
     */
    public void poke2(long time)
    {
        // While the locks from disableSleep are held, a poke is skipped.
        if (!this.sleepDisabled)
        {
			if (pokeWakeLock != null)
			{
				// time is in milliseconds, so poke2(10000) keeps the CPU awake for at most 10
				// seconds.
				pokeWakeLock.acquire(time);
			} else
			{
				AppLog.logError(AWAKE_SHORT_TAG, "poke(" + time + ") failed");
			}
        }
    }

    /**
     * Turn on/off sleeping, for debugging, keeps the program alive
     */
    public void disableSleep()
    {
        AppLog.logDebug(AWAKE_SHORT_TAG, "disableSleep()");
        // Passing the negated flag means the CPU lock is added only when cpuWakeLockHeld is false;
        // the screen lock is always requested.
        acquireWakeLocks(!cpuWakeLockHeld);
    }

    /**
     * Turn on/off sleeping, for release, let the program hibernate
     */
    public void enableSleep()
    {
        AppLog.logDebug(AWAKE_SHORT_TAG, "enableSleep()");
        // Uses the same flag as disableSleep, so a CPU lock marked as held stays held.
        releaseWakeLocks(!cpuWakeLockHeld);
    }

    /**
     * Acquires a fullWakeLock that turns the screen on.
     */
    public void fullWakeUp()
    {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardLock dismiss = keyguard.newKeyguardLock(AWAKE_SHORT_TAG + ".fullWakeUp.KeyguardLock");
        // The keyguard is lifted only for the short window in which the screen is woken, and it is
        // re-enabled at the end.
        dismiss.disableKeyguard();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        WakeLock fullWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, AWAKE_TAG);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
        // ON_AFTER_RELEASE keeps it on for a while after release, so the immediate release still
        // leaves the screen lit.
        fullWakeLock.acquire();
        try
        {
            fullWakeLock.release();
        } catch (Throwable e)
        {
            AppUtils.log(AWAKE_SHORT_TAG, "fullWakeUp(): Exception when trying to release wakelock: ",e);
        }
        dismiss.reenableKeyguard();
    }
}
