/*
 * Repeats a cycle while the Ringer's vibrating flag stays set: it starts a one-second vibration
 * and then sleeps two seconds. stopRing2 clears the flag, which ends the loop after the current
 * sleep.
 */
package com.jalreto.mcclient.service;

import android.os.SystemClock;

final class VibratorThread extends Thread {
	public VibratorThread(final Ringer ringer)
    {
        super("Ringer-VibratorThread");
        this.ringer = ringer;
    }

	@Override
	public final void run() {
		while (ringer.vibrating && !Thread.interrupted()) {
			ringer.vibrator.vibrate(1000L);
			SystemClock.sleep(2000L);
		}

		AppLog.logDebug("AudioHandler.Ringer", "VibratorThread finished");
	}

	final Ringer ringer;
}
