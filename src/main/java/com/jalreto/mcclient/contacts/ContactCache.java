/*
 * Caches address-book display names by phone number in one static map that is guarded by the class
 * lock. lookupName reads the map and queries PhoneLookup only on a miss. clear empties the map, so
 * the next lookups query the address book again.
 */
package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.jalreto.features.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of numbers already looked up, so a number is read from the address book once.
 */
public final class ContactCache
{
	private static final ContactCache instance = new ContactCache();

	/** The contact found for each number, with a null name where the address book has none. */
	private static final Map<String, ContactRef> names = new HashMap<String, ContactRef>();

	private ContactCache() {
	}

	/**
	 * @return the address book name of the number, or null if it has none; the address book is
	 *         read the first time the number is asked for, and again only when it could not be read
	 */
	public static synchronized String lookupName(final String number) {
		final Context context = AppUtils.getAppContext();
		// Nothing is cached here: an empty number or a missing app context returns null on every
		// call.
		if (AppUtils.isEmpty(number) || context == null) {
			return null;
		}
		ContactRef ref = names.get(number);
		if (ref == null) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(
						Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
						new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME }, null, null, null);
				// Returning before the put leaves the number uncached, so the next call queries
				// again.
				if (cursor == null) {
					return null;
				}
				// A number with no match is stored as a ref with id -1 and a null name, so later
				// calls return null from the map without a new query.
				ref = cursor.moveToFirst() ? new ContactRef(instance, cursor.getLong(0), cursor.getString(1))
						: new ContactRef(instance, -1, null);
				names.put(number, ref);
			} catch (RuntimeException e) {
				// A failing query is logged and not cached, and the finally block still closes any
				// open cursor.
				AppUtils.log("ContactCache", "lookupName(): address book not readable", e);
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return ref.displayName;
	}

	/** Forgets all names, after the contacts or favourites changed. */
	static synchronized void clear() {
		names.clear();
	}
}
