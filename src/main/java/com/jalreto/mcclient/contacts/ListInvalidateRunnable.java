/*
 * Notifies the adapter of changed data and invalidates the list view so it redraws.
 */
package com.jalreto.mcclient.contacts;

final class ListInvalidateRunnable implements Runnable {
	private final ContactsFragment2 fragment;
	ListInvalidateRunnable(ContactsFragment2 fragment) {
		this.fragment = fragment;
	}
	public final void run() {
		fragment.adapter.notifyDataSetChanged();
		fragment.listView.invalidate();
	}
}
