/*
 * Listener callbacks; ContactsNotifier calls onContactsChanged on each listener after a successful
 * contact reload.
 */
package com.jalreto.mcclient.contacts;

public interface ContactsListener
{
	public abstract void onContactsLoaded();

	public abstract void onContactsChanged();
}
