/*
 * All waiting happens under FmcCallBroadcastReceiver.lock, with pending set to true first and to
 * false when the wait ends.
 */
package com.jalreto.mcclient.service;

/**
 * Places the pending FMC call once the client is registered: waits on the lock of
 * FmcCallBroadcastReceiver until notifyWaiter() or the registration, for at most a minute.
 */
final class FmcCallThread extends Thread {

	/** Longest wait for the registration in ms. */
	private static final long MAX_WAIT_MS = 60000;

	FmcCallThread() {
		super("FmcCallThread");
	}

	@Override
	public void run() {
		final long end = System.currentTimeMillis() + MAX_WAIT_MS;
		synchronized (FmcCallBroadcastReceiver.lock) {
			FmcCallBroadcastReceiver.pending = true;
			while (FmcCallBroadcastReceiver.pending && !SipService.isRegistered()
					&& System.currentTimeMillis() < end) {
				try {
					// The thread wakes at least every 500 ms to check the registration and the
					// deadline.
					FmcCallBroadcastReceiver.lock.wait(500);
				} catch (InterruptedException e) {
					return;
				}
			}
			FmcCallBroadcastReceiver.pending = false;
		}
		// Registration is checked again outside the lock. When pending was cleared or the minute
		// passed without registration, the call is dropped and logged.
		if (SipService.isRegistered()) {
			FmcCallBroadcastReceiver.placeFmcCall(FmcCallBroadcastReceiver.pendingIntent);
		} else {
			AppLog.logError("FmcCallThread", "not registered, FMC call dropped");
		}
	}
}
