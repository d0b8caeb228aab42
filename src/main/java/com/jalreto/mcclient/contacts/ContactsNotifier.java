/*
 * Posted to ContactLookup.handler after a successful load, it calls onContactsChanged on each
 * registered listener and reports every notification to ContactLookup.
 */
package com.jalreto.mcclient.contacts;

import java.util.List;

final class ContactsNotifier implements Runnable
{
	final ContactsLoader loader;
	
	ContactsNotifier(ContactsLoader aLoader) {
		loader = aLoader;
	}
	
	@Override
	public void run() 
	{
		for (ContactsListener listener : (List<ContactsListener>) ContactLookup.listeners) 
		{
			listener.onContactsChanged();
			ContactLookup.onListenerNotified();
		}
		
	}
}
