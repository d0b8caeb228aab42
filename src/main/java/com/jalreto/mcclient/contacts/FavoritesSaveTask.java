/*
 * Writes UnifiedContactsHandler's in-memory favorites to FavoritesDbHandler and reports the
 * outcome. On success it notifies the FAVORITES listeners directly and flushes ContactLookup; in
 * every case it clears favoritesSaving so saveFavorites2 can start the next save.
 */
package com.jalreto.mcclient.contacts;

import com.jalreto.mcclient.util.CallbackRunnable;
import com.jalreto.mcclient.service.AppLog;

import java.util.Iterator;

final class FavoritesSaveTask extends CallbackRunnable
{
	final UnifiedContactsHandler handler;

	FavoritesSaveTask(final UnifiedContactsHandler paramUnifiedContactsHandler) {
	    this.handler = paramUnifiedContactsHandler;
	}

	protected final void onResult(final boolean b) {
	    if (!b) {
	        AppLog.logError("UnifiedContactsHandler", "saveFavorites() - failed");
	    }
	    else {
	        AppLog.logDebug("UnifiedContactsHandler", "notifyContactListInitialized(" + ContactSource.FAVORITES + ")");
	        if (UnifiedContactsHandler.listeners != null && !UnifiedContactsHandler.listeners.isEmpty()) {
	            final Iterator<ContactSourceListener> iterator = UnifiedContactsHandler.listeners.iterator();
	            while (iterator.hasNext()) {
	                iterator.next().onSourceAdded(ContactSource.FAVORITES);
	            }
	        }
	        ContactLookup.flush(this.handler.context);
	    }
	    // Reset after both branches; otherwise a failed save would block every later save.
	    UnifiedContactsHandler.favoritesSaving = false;
	}

	protected final boolean computeResult() {
	    boolean saveAll = false;
	    // With no favorites list the result is false and is logged as a failed save.
	    if (UnifiedContactsHandler.favorites != null) {
	        saveAll = FavoritesDbHandler.getInstance(this.handler.context).saveAll(UnifiedContactsHandler.favorites, this.handler.context);
	    }
	    return saveAll;
	}
}
