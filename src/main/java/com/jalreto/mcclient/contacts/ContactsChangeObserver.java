/*
 * A content observer whose only effect is to mark ContactLookup's contacts dirty on any change;
 * ContactsLoader clears the flag after a successful reload.
 */
package com.jalreto.mcclient.contacts;

import android.database.ContentObserver;
import android.os.Handler;

import com.jalreto.mcclient.service.AppLog;

final class ContactsChangeObserver extends ContentObserver
{
	ContactsChangeObserver(Handler handler)
	{
		super(handler);
	}
	
	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		ContactLookup.contactsDirty = true;
		AppLog.logDebug("ContactsHandler", "contacts db changed");
	}

}
