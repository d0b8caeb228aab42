package com.jalreto.mcclient.contacts;

import android.content.Context;

import com.jalreto.mcclient.chat.PresenceManager;

import java.util.List;

/**
 * Listener to register so we can wait until presence data for subscriptions is loaded.
 *
 */
final class FavoritesPresenceListener implements ContactSourceListener
{
	/**
	 * Should not be null, of course
	 */
	final Context context;
	
	FavoritesPresenceListener (Context aContext) {
		context = aContext;
	}
	
	@Override
	public void onSourceAdded(final ContactSource source)
	{
		if (source == ContactSource.FAVORITES) {
			// Unregisters at once so the handoff happens at most once, even when contacts are not
			// loaded yet.
			UnifiedContactsHandler.removeListener(this);
			if (ContactLookup.loaded) {
				List subscribedContacts =  UnifiedContactsHandler.getInstance(context).getContactList2(
					ContactSource.FAVORITES_PRESENCE);
				PresenceManager.getInstance(context).onContactsReady(ContactLookup.favoriteContacts, subscribedContacts);
				ContactLookup.notifyFavoritesReady();
			}
		}
	}
	
	/**
	 * Not relevant for favorites with presence
	 */
	@Override
	public void onSourceRemoved(final ContactSource source)
	{
		
	}
}
