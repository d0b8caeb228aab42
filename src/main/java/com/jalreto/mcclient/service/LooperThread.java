/*
 * Starts a named thread that prepares an Android Looper and runs it, and blocks the constructor
 * until that looper exists. This way getLooper returns non-null as soon as construction returns,
 * and the looper keeps running until something quits it.
 */
package com.jalreto.mcclient.service;

import android.os.Looper;

final class LooperThread implements Runnable {
	public LooperThread(final Ringer ringer, final String name) {
		this.ringer = ringer;
		lock = new Object();
		(new Thread(null, this, name)).start();
		// wait until the new thread has prepared its looper
		synchronized (lock) {
			while (looper == null) {
				try {
					lock.wait();
				}
				catch (InterruptedException e) { }
			}
		}
	}

	public final Looper getLooper() {
		return looper;
	}

	@Override
	public final void run() {
		// Holding the lock while preparing means the waiting constructor can only see looper as
		// non-null after notifyAll.
		synchronized (lock) {
			Looper.prepare();
			looper = Looper.myLooper();
			lock.notifyAll();
		}
		Looper.loop();
	}

	final Ringer ringer;
	private Looper looper;
	private final Object lock;
}
