/*
 * Plays the ringtone and vibration for a ring. ring2 starts a VibratorThread when the ringer
 * settings call for vibration. Unless the ring volume is zero or a ring is already playing or
 * pending, it then posts a start message to a RingerHandler running on a LooperThread that is
 * created when first needed. stopRing2 posts a stop message that carries the current ringtone,
 * drops the thread and handler, and resets the timing state, so the next ring2 builds fresh ones.
 * ringtone, pending and pauseTime are shared with the handler thread and are guarded by
 * synchronizing on the Ringer.
 */
package com.jalreto.mcclient.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

public final class Ringer
{
	/**
	 * Static, so it is shared by all Ringer instances; stopRing2 resets it, so a value from
	 * setRingtoneUri lasts only until the next stop.
	 */
	static Uri ringtoneUri;
	/**
	 * Elapsed-realtime millis of the first ring request since the last stop; -1 means none yet.
	 */
	private long startTime = -1;

	private static final String logTag = "AudioHandler.Ringer";
	private static final boolean isDebug = false;
	private static final int MSG_START = 1;
	private static final int MSG_STOP = 3;
	final Context context;
	private LooperThread ringerThread;
	private Handler handler;
	final Vibrator vibrator;
	private VibratorThread vibratorThread;
	volatile boolean vibrating;
	private static final int VIBRATE_MS = 1000;
	private static final int SLEEP_MS = 1000;
	Ringtone ringtone;
	boolean pending;
	/**
	 * Elapsed-realtime millis when the handler first played the ringtone; -1 until then and after
	 * a stop.
	 */
	long pauseTime = -1;

	public Ringer(final Context context) {
		this.context = context;
		vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	static {
		// Resolves the system default ringtone URI; stopRing2 restores this same value.
		ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.getDefaultType(Settings.System.DEFAULT_RINGTONE_URI));
	}
	public static void setRingtoneUri(final Uri uri) {
		if (uri != null)
			ringtoneUri = uri;
	}
	private boolean isActive() {
		synchronized (this) {
			return isPlaying() || isVibrating();
		}
	}
	private boolean isPlaying() {
		synchronized (this) {
			// A queued start message also counts as playing, so a second ring2 arriving before the
			// handler runs does not queue another start.
			return (ringtone != null && ringtone.isPlaying()) || (handler != null && handler.hasMessages(MSG_START));
		}
	}
	private boolean isVibrating() {
		synchronized (this) {
			return vibratorThread != null;
		}
	}
	private boolean shouldVibrate2() {
		return ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).	shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);
	}
	private void ensureLooper() {
		if (ringerThread == null) {
			ringerThread = new LooperThread(this, "Ringer");
			handler = new RingerHandler(this, ringerThread.getLooper());
		}
	}
	public final void ring2() {
		synchronized (this) {
			AppLog.logDebug(logTag, "ring()");
			
			final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			if (shouldVibrate2() && vibratorThread == null) {
				vibrating = true;
				vibratorThread = new VibratorThread(this);
				AppLog.logDebug(logTag, "ring() starting vibration thread");
				vibratorThread.start();
			}

			if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
				AppLog.logDebug(logTag, "ring() skipping ring because volume is zero");
			}
			else if (isPlaying() || pending) {
				AppLog.logDebug(logTag, "ring() skipping ring because one is playing or pending: " + ringtone + "/" + handler);
			}
			else {
				ensureLooper();
				// Clears any start message still queued, so at most one start is in flight.
				handler.removeCallbacksAndMessages(null);
				
				pending = true;
				// Example: the first request at 5000 ms is sent at once, and the handler records
				// 5300 ms when it plays, so a repeat request is delayed by 300 ms, the same lag as
				// the first ring.
				if (startTime < 0) {
					startTime = SystemClock.elapsedRealtime();
					handler.sendEmptyMessage(MSG_START);
				}
				// repeat rings keep the delay between the first ring request and its actual start
				else if (pauseTime > 0)
					handler.sendEmptyMessageDelayed(MSG_START, pauseTime - startTime);
				else
					startTime = SystemClock.elapsedRealtime();
			}
		}
	}
	public final void stopRing2() {
		synchronized (this) {
			AppLog.logDebug(logTag, "stopRing()");
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				final Message msg = handler.obtainMessage(MSG_STOP);
				msg.obj = ringtone;
				handler.sendMessage(msg);
				// With ringerThread null, the next ensureLooper creates a new thread; the old
				// looper quits once the handler processes the stop message.
				ringerThread = null;
				handler = null;
				ringtone = null;
				
				startTime = -1;
				pauseTime = -1;
				pending = false;
			}
			if (vibratorThread != null) {
				vibrating = false;
				vibratorThread = null;
			}
			vibrator.cancel();
			ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.getDefaultType(Settings.System.DEFAULT_RINGTONE_URI));
		}
	}
	@Override
	protected final void finalize()
		throws Throwable
	{
		// Stops sound and vibration if the Ringer is collected while still ringing.
		stopRing2();
		
		super.finalize();
	}
}
