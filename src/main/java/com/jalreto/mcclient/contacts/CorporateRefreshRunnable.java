/*
 * Switches the fragment's adapter to corporate contacts and notifies it, so the list redraws when
 * this runnable is posted.
 */
package com.jalreto.mcclient.contacts;

final class CorporateRefreshRunnable implements Runnable {
	private final ContactsFragment2 fragment;
	CorporateRefreshRunnable(ContactsFragment2 fragment) {
		this.fragment = fragment;
	}
	public final void run() {
		fragment.adapter.setKind(ContactKind.CORPORATE);
		fragment.adapter.notifyDataSetChanged();
	}
}
