package com.jalreto.mcclient.contacts;

/**
 *
 * Listener for contact source events
 *
 */
public interface ContactSourceListener {

	void onSourceAdded(ContactSource source);

	void onSourceRemoved(ContactSource source);
}
