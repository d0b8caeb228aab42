/*
 * Loads the stored favorites into UnifiedContactsHandler's static lists on a worker thread and
 * reports the outcome. computeResult fills favorites from FavoritesDbHandler and, when there is at
 * least one favorite, the app is not offline and sync is enabled, builds favoritesPresence from
 * the FAVORITE entries that have an IM id. onResult clears favoritesLoading, sets favoritesLoaded
 * to the outcome and, on success, calls the FAVORITES listeners directly on the thread that
 * delivers the result.
 */
package com.jalreto.mcclient.contacts;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.util.CallbackRunnable;
import com.jalreto.mcclient.service.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class FavoritesLoadTask extends CallbackRunnable
{
	final UnifiedContactsHandler handler;

	FavoritesLoadTask(final UnifiedContactsHandler handler) {
	    super();
	    this.handler = handler;
	}

	public final void onResult(final boolean favoritesLoaded) {
	    // Cleared whether or not loading worked, so getContactList2 may start another attempt
	    // after a failure.
	    UnifiedContactsHandler.favoritesLoading = false;
	    UnifiedContactsHandler.favoritesLoaded = favoritesLoaded;
	    if (favoritesLoaded) {
	        AppLog.logDebug("UnifiedContactsHandler", "notifyContactListInitialized(" + ContactSource.FAVORITES + ")");
	        if (UnifiedContactsHandler.listeners != null && !UnifiedContactsHandler.listeners.isEmpty()) {
	            final Iterator<ContactSourceListener> iterator = UnifiedContactsHandler.listeners.iterator();
	            while (iterator.hasNext()) {
	                iterator.next().onSourceAdded(ContactSource.FAVORITES);
	            }
	        }
	    }
	}
	
	public final boolean computeResult() {
	    try {
	        UnifiedContactsHandler.favorites = FavoritesDbHandler.getInstance(this.handler.context).loadAll();
	        if (UnifiedContactsHandler.favorites != null && !UnifiedContactsHandler.favorites.isEmpty() && !AppUtils.isOfflineMode() && AppSettings.isSyncEnabled(this.handler.context)) {
	            UnifiedContactsHandler.favoritesPresence = new ArrayList();
	            for (final Contact contact : (List<Contact>)UnifiedContactsHandler.favorites) {
	                if (contact.getType() == ContactKind.FAVORITE && AppUtils.isPresent(contact.getImId())) {
	                    UnifiedContactsHandler.favoritesPresence.add(contact);
	                }
	            }
	        }
	        // An empty result still counts as success.
	        return true;
	    }
	    catch (Exception ex) {
	        AppUtils.log("UnifiedContactsHandler", "an exception occured while loading favorites: ", ex);
	        // Any failure leaves favoritesLoaded false through onResult.
	        return false;
	    }
	}
}
