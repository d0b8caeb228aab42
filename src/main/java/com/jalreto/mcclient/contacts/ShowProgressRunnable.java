/*
 * Shows the fragment's progress view; 0 is View.VISIBLE.
 */
package com.jalreto.mcclient.contacts;

final class ShowProgressRunnable implements Runnable {
	private final ContactsFragment2 fragment;
	ShowProgressRunnable(ContactsFragment2 fragment) {
		this.fragment = fragment;
	}
	public final void run() {
		fragment.progressView.setVisibility(0);
	}
}
