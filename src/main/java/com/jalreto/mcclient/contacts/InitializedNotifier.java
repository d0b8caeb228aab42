/*
 * Tells every registered listener on the main thread that the given contact source was added.
 */
package com.jalreto.mcclient.contacts;

import java.util.Iterator;

final class InitializedNotifier implements Runnable
{
	final ContactSource type;

	InitializedNotifier(final ContactSource contactSource) {
	    this.type = contactSource;
	}

	public final void run() {
	    final Iterator<ContactSourceListener> iterator = UnifiedContactsHandler.listeners.iterator();
	    while (iterator.hasNext()) {
	        iterator.next().onSourceAdded(type);
	    }
	}
}
