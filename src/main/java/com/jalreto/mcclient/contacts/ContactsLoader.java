/*
 * A background task that reloads ContactLookup's shared contact lists while holding
 * ContactLookup.lock. It snapshots settings, clears the lists and refills them through
 * loadContactLists2. On a cancel request it stops there; otherwise it sorts the lists, marks them
 * loaded and clean, optionally rebuilds, starts the subscription refresher and posts a
 * ContactsNotifier to ContactLookup.handler. endLoading runs in the finally block on every path.
 */
package com.jalreto.mcclient.contacts;

import android.content.Context;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.service.AppLog;

import java.util.Collections;

final class ContactsLoader implements Runnable
{

	@Override
	public void run()
	{
		synchronized (ContactLookup.lock)
		{
			try
			{
				AppLog.logDebug("ContactsHandler", "reading contacts from db - starting");
				ContactLookup.settingsSnapshot = AppSettings.getSettingsSnapshot();
				
				// The lists are cleared first so that no entry from the previous load survives.
				ContactLookup.contacts.clear();
				ContactLookup.favoriteContacts.clear();
				ContactLookup.contactsByName.clear();
				ContactLookup.loadContactLists2(new ContactLookup());
				if (ContactLookup.cancelRequested)
				{
					ContactLookup.stopLoading();
					ContactLookup.endLoading();
					if (ContactLookup.favoritesChanged)
					{
						ContactLookup.dropFavoriteCache();
					}
					AppLog.logDebug("ContactsHandler", "reading contacts from db - canceled");
					return;
				}
				Collections.sort(ContactLookup.contacts);
				Collections.sort(ContactLookup.contactsByName);
				ContactLookup.loaded = true;
				ContactLookup.contactsDirty = false;
				AppLog.logDebug("ContactsHandler", "reading contacts from db - finished - contacts loaded: "
					+ ContactLookup.contacts.size());

				try {
					if (ContactLookup.rebuildRequested) {
						ContactLookup.refreshContacts();
					}
					
					// the refresher gets the application context
					Context context = ContactLookup.context;
					// Falls back to the AppUtils app context when none is stored; otherwise the
					// stored context is reduced to its application context.
					if (context == null) {
						context = AppUtils.getAppContext();
					} else {
						context = context.getApplicationContext();
					}
					
					ContactLookup.startSubscriptionRefresher(context);
					
				} catch (Exception e) {
					// A failure here is only logged, so listeners are still notified.
					AppUtils.log("ContactsHandler", "exception while starting / restarting the subscription refresher", e);
				}

				ContactLookup.handler.post(new ContactsNotifier(this));
			}
			catch (Exception e)
			{
				AppUtils.log("ContactsHandler", "Exception while reading contacts: ", e);
				ContactLookup.loaded = false;
			}
			finally
			{
				ContactLookup.endLoading();
			}
		}
	}

}
