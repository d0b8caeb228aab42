/*
 * Runs the fragment's reloadContacts, so the reload can be posted as a task.
 */
package com.jalreto.mcclient.contacts;

final class ReloadRunnable implements Runnable {
	private final ContactsFragment2 fragment;
	ReloadRunnable(ContactsFragment2 fragment) {
		this.fragment = fragment;
	}
	public final void run() {
		fragment.reloadContacts();
	}
}
