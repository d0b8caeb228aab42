/*
 * Waits 3.5 seconds and then calls the fragment's onTimeout. An interrupt during the wait cancels
 * the timeout, and onTimeout is then not called.
 */
package com.jalreto.mcclient.contacts;

final class TimeoutRunnable implements Runnable {
	private final ContactsFragment2 fragment;
	TimeoutRunnable(ContactsFragment2 fragment) {
		this.fragment = fragment;
	}
	public final void run() {
		try {
			Thread.sleep(3500);
		} catch (InterruptedException exception1) {
			return;
		}

		fragment.onTimeout();
	}
}
