/*
 * Refills the fragment's adapter from scratch. In a local search it loads the local contacts,
 * rebuilds them and reapplies the current text filter. Otherwise it loads the recent contacts.
 * When showCorporate is set, it replaces those with the shared corporate rows and rebuilds.
 */
package com.jalreto.mcclient.contacts;

final class ListReloadRunnable implements Runnable {
	private final ContactsFragment2 fragment;
	ListReloadRunnable(ContactsFragment2 fragment) {
		this.fragment = fragment;
	}
	public final void run() {
		fragment.adapter.clear();
		if (fragment.localSearch) {
			fragment.adapter.setItems(ContactLookup.getLocalContacts());
			fragment.adapter.rebuild();
			// The shared contacts keep the visibility an earlier list's filter gave them.
			fragment.adapter.getFilter().filter(fragment.searchText);
		} else {
			fragment.adapter.setItems(ContactLookup.getRecentContacts());
			// With showCorporate set, the recent items are overwritten, and rebuild runs only in
			// this branch.
			if (fragment.showCorporate) {
				fragment.adapter.setItems(ContactsFragment2.contacts);
				fragment.adapter.rebuild();
			}
		}
		fragment.adapter.notifyDataSetChanged();
	}
}
