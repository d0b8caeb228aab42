/*
 * Runs on the Ringer's looper thread. Message 1 creates the ringtone from Ringer.ringtoneUri when
 * none exists yet and plays it. Message 3 stops the ringtone carried in msg.obj and quits the
 * looper, which ends the thread.
 */
package com.jalreto.mcclient.service;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

final class RingerHandler extends Handler {
    RingerHandler(final Ringer ringer, final Looper looper) {
        super(looper);
        this.ringer = ringer;
    }

    @Override
    public final void handleMessage(final Message msg) {
        if (msg.what != 1) {
            if (msg.what == 3) {
                Ringtone oldRingtone = (Ringtone) msg.obj;
                if (oldRingtone != null)
                    ((Ringtone) msg.obj).stop();
                getLooper().quit();
            }
        } else {
            // A stop queued behind this start wins: the ringtone is then neither created nor
            // played.
            if (ringer.ringtone == null && !hasMessages(3)) {
                AppLog.logDebug("AudioHandler.Ringer", "creating ringtone with uri " + Ringer.ringtoneUri);
                Ringtone newRingtone = RingtoneManager.getRingtone(ringer.context, Ringer.ringtoneUri);
                synchronized (ringer) {
                    // a pending stop request discards the new ringtone
                    if (!hasMessages(3))
                        ringer.ringtone = newRingtone;
                }
            }
            // Reads the shared field into a local, so a concurrent stopRing2 that sets it to null
            // cannot cause a null dereference here.
            Ringtone tmp = ringer.ringtone;
            if (tmp != null && !hasMessages(3)) {
                tmp.play();
                // Clearing pending lets ring2 queue another start; pauseTime keeps only the first
                // play time, which ring2 uses to delay repeat rings.
                synchronized (ringer) {
                    ringer.pending = false;
                    if (ringer.pauseTime < 0L)
                        ringer.pauseTime = SystemClock.elapsedRealtime();
                }
            }
        }
    }

    final Ringer ringer;
}
