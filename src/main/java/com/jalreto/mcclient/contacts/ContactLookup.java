/*
 * Holds the address-book contacts in static lists and builds the presence contacts from them; a
 * presence contact's IM id is its work number at the SIP domain. load starts one background thread
 * at a time, guarded by the loading flag under the listeners monitor. getContacts instead loads on
 * the caller's thread. Both fill the lists under lock, and readers copy the lists under the same
 * lock. refreshContacts marks the lists dirty and posts load to the main thread. addContact and
 * removeContact set favoritesChanged, and updateSelection turns that flag into a new subscription
 * run.
 */
package com.jalreto.mcclient.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.settings.PresenceContactsListFragment;
import com.jalreto.mcclient.service.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of the address book, loaded on a thread of their own, and the presence contacts
 * chosen from them. Lists and flags are shared by the loader, the lists and the presence
 * subscriptions.
 */
public final class ContactLookup
{
	private static final String TAG = "ContactsHandler";

	/** Held while the lists are loaded or read. */
	static final Object lock = new Object();

	/** The settings the lists were loaded with. */
	static Object settingsSnapshot;

	/** The address-book contacts, sorted. */
	static final List contacts = new ArrayList();

	/** The address-book contacts chosen as presence contacts. */
	static final List favoriteContacts = new ArrayList();

	/** The address-book contacts, sorted by name. */
	static final List contactsByName = new ArrayList();

	/**
	 * Checked before each row in loadContactLists2. stopLoading sets it, and load clears it when a
	 * new run starts.
	 */
	static boolean cancelRequested;
	/**
	 * Set by addContact and removeContact. Cleared by updateSelection and dropFavoriteCache.
	 */
	static boolean favoritesChanged;
	static boolean loaded;
	/**
	 * Starts as true, so the first load passes the check in load. refreshContacts sets it again.
	 */
	static boolean contactsDirty = true;
	static boolean rebuildRequested;
	/**
	 * Read and written only under the listeners monitor, so two calls to load cannot both start a
	 * thread.
	 */
	private static boolean loading;
	/**
	 * Set by flush to the application context. getContext falls back to AppUtils while this is
	 * null.
	 */
	static Context context;
	/**
	 * Bound to the main looper, so posted work such as load runs on the UI thread.
	 */
	static final Handler handler = new Handler(Looper.getMainLooper());
	static final List listeners = new ArrayList();
	static Drawable placeholderPhoto;
	private static ContactsChangeObserver observer;

	ContactLookup() {
	}

	/** Reads the address book into the lists, LOCAL contacts with their ids. */
	static void loadContactLists2(final ContactLookup lookup) {
		// Appends to the lists without taking lock itself. getContacts calls it while holding
		// lock.
		final Context ctx = getContext();
		final Cursor cursor = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
				null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			// The cancel flag is tested before each row, so stopLoading ends the read at the next
			// row and leaves the lists partly filled.
			while (cursor.moveToNext() && !cancelRequested) {
				final String name = cursor.getString(1);
				// Rows without a display name are skipped and appear in no list.
				if (AppUtils.isEmpty(name)) {
					continue;
				}
				final long id = cursor.getLong(0);
				final Contact contact = new Contact(name, ContactKind.LOCAL, id, null, null, null);
				contacts.add(contact);
				contactsByName.add(contact);
				// Only chosen contacts that have a work number become presence contacts, because
				// withPresenceAddress returns null otherwise.
				if (PresenceContactsListFragment.isContactSelected(ctx, id)) {
					final Contact buddy = withPresenceAddress(contact, ctx);
					if (buddy != null) {
						favoriteContacts.add(buddy);
					}
				}
			}
		} finally {
			cursor.close();
		}
	}

	private static Context getContext() {
		return context != null ? context : AppUtils.getAppContext();
	}

	/** Starts loading the lists unless they are loaded and the address book did not change. */
	static void load() {
		synchronized (listeners) {
			// Returns when a load is already running, or when the lists are loaded and not dirty.
			// The check and the set happen under one monitor, so the two steps act as one.
			if (loading || (loaded && !contactsDirty)) {
				return;
			}
			loading = true;
			cancelRequested = false;
		}
		// The observer is registered at most once, and only after some context is available.
		if (observer == null && getContext() != null) {
			observer = new ContactsChangeObserver(handler);
			getContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
		}
		// Runs asynchronously, so callers return before the lists are filled.
		new Thread(new ContactsLoader(), "ContactsHandler-load").start();
	}

	/** Asks a running load to stop. */
	static void stopLoading() {
		cancelRequested = true;
	}

	/** The load has ended. */
	static void endLoading() {
		synchronized (listeners) {
			// Clearing the flag under the same monitor lets the next call to load start a new
			// thread.
			loading = false;
		}
	}

	/** Forgets the presence contacts, to be chosen anew with the next load. */
	static void dropFavoriteCache() {
		// Also clears the flag, so a pending updateSelection does no subscription run for the
		// dropped set.
		favoriteContacts.clear();
		favoritesChanged = false;
	}

	/** Loads the lists again. */
	static void refreshContacts() {
		rebuildRequested = false;
		// Marking the lists dirty first lets the posted load pass its check even when the lists
		// are already loaded.
		contactsDirty = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				load();
			}
		});
	}

	/** Hands the presence contacts to the presence manager once the favourites are loaded. */
	static void startSubscriptionRefresher(final Context ctx) {
		UnifiedContactsHandler.addListener(new FavoritesPresenceListener(ctx));
		// When the favourites are already loaded, no load event will follow, so the listener's
		// callback is called directly.
		if (UnifiedContactsHandler.isContactListLoaded(ContactSource.FAVORITES)) {
			new FavoritesPresenceListener(ctx).onSourceAdded(ContactSource.FAVORITES);
		} else {
			// Starts loading the favourites; the listener hands the lists over once they are in.
			UnifiedContactsHandler.getInstance(ctx).getContactList2(ContactSource.FAVORITES);
		}
	}

	static void onListenerNotified() {
		endLoading();
	}

	static void notifyFavoritesReady() {
		AppLog.logDebug(TAG, "presence contacts handed over");
	}

	/** The favourites were saved: the lists that show them are loaded again. */
	static void flush(final Context ctx) {
		// From now on getContext uses this stored application context instead of the one from
		// AppUtils.
		context = ctx.getApplicationContext();
		refreshContacts();
	}

	/** Drops the contacts that stand twice in the list, keeping the first of each name. */
	static void filter(final List list) {
		final List seen = new ArrayList();
		// Walking backwards lets list.remove(i) drop an entry without shifting the indexes still
		// to be visited. The key joins name and type, so "Ann/LOCAL" and "Ann/FAVORITE" both stay.
		for (int i = list.size() - 1; i >= 0; i--) {
			final Contact c = (Contact) list.get(i);
			final String key = c.getDisplayName() + "/" + c.getType();
			if (seen.contains(key)) {
				list.remove(i);
			} else {
				seen.add(key);
			}
		}
	}

	/** Returns the address-book contacts, starting a load when needed. */
	static List getLocalContacts() {
		// load only starts a background run, so the copy holds what is loaded at this moment and
		// can be empty on a first call.
		load();
		synchronized (lock) {
			// The copy is made under lock, so callers can iterate it while a load appends to the
			// lists.
			return new ArrayList(contacts);
		}
	}

	/** Returns the contacts shown while no search is typed: the address-book contacts by name. */
	static List getRecentContacts() {
		load();
		synchronized (lock) {
			return new ArrayList(contactsByName);
		}
	}

	/** Returns the address-book contact with the given id, or null. */
	public static Contact getContactById(final long id) {
		final Cursor cursor = getContext().getContentResolver().query(
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id),
				new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An id with no row gives null, the same as a null cursor above.
			return cursor.moveToFirst() ? new Contact(cursor.getString(0), ContactKind.LOCAL, id, null, null, null) : null;
		} finally {
			cursor.close();
		}
	}

	/** Returns the address-book contact a favourite refers to as a FAVORITE, or null. */
	static Contact findById(final long id) {
		final Contact local = getContactById(id);
		if (local == null) {
			return null;
		}
		// The FAVORITE is built from the address-book details and takes the address-book id as
		// both its id and its favourite id.
		final Contact favorite = new Contact(ContactKind.FAVORITE, local.loadVCard(getContext()), id);
		favorite.setFavoriteId(id);
		return favorite;
	}

	/** Returns the photo of an address-book contact, or null. */
	static Bitmap loadPhotoBitmap(final Context ctx, final long contactId, final boolean highRes) {
		// An id of 0 or below names no address-book contact, so it is rejected without a query.
		if (contactId <= 0) {
			return null;
		}
		final InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), highRes);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			// The close runs whether decoding succeeded or threw. A failing close is ignored
			// because the stream is no longer needed.
			try {
				in.close();
			} catch (final IOException e) {
				// nothing more to do with the stream
			}
		}
	}

	/**
	 * Reads the full details of a contact: an address-book contact from the address book, a
	 * favourite from the favourites table, or from the address book while it is not stored yet;
	 * other kinds keep what they hold. A chosen presence contact has its presence address as its
	 * first IM address.
	 */
	static com.jalreto.mcclient.service.Contact lookupVCard(final Contact contact, final Context ctx) {
		// A favourite that is not stored yet has contact id 0 but keeps its address-book id in
		// favoriteId, so it is read as a LOCAL contact with that id. Example: contactId 0 and
		// favoriteId 42 read address-book contact 42.
		if (contact.getType() == ContactKind.FAVORITE && contact.getContactId() == 0 && contact.getFavoriteId() > 0) {
			return lookupVCard(new Contact(contact.getDisplayName(), ContactKind.LOCAL, contact.getFavoriteId(), null, null, null), ctx);
		}
		if (contact.getType() == ContactKind.FAVORITE) {
			// Stored favourites are read from the favourites table by their contact id. A missing
			// entry gives null.
			final Contact entry = FavoritesDbHandler.getInstance(ctx).loadEntry2(contact.getContactId());
			return entry == null ? null : entry.getVCard();
		}
		if (contact.getType() != ContactKind.LOCAL) {
			return contact.getVCard();
		}
		final com.jalreto.mcclient.service.Contact vCard = new com.jalreto.mcclient.service.Contact(
				contact.getDisplayName(), contact.getDisplayName());
		// The presence address is added before the Data rows are read, which is what makes it the
		// first IM address.
		if (PresenceContactsListFragment.isContactSelected(ctx, contact.getContactId())) {
			final Contact buddy = withPresenceAddress(contact, ctx);
			vCard.addImAddress(buddy == null ? null : buddy.getImId());
		}
		// One query returns every Data row of the contact. MIMETYPE separates phone rows from IM
		// rows, and DATA2 holds the phone type.
		final Cursor cursor = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2 },
				ContactsContract.Data.CONTACT_ID + " = ?", new String[] { String.valueOf(contact.getContactId()) }, null);
		if (cursor == null) {
			return vCard;
		}
		try {
			while (cursor.moveToNext()) {
				final String mime = cursor.getString(0);
				final String value = cursor.getString(1);
				if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					// Each phone type maps to one slot. The three fax types go to fax, the two
					// pager types go to pager, and custom or other types go to other numbers.
					switch (cursor.getInt(2)) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						vCard.addCellNumber(value);
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
						vCard.addHomeNumber(value);
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
						vCard.addWorkNumber(value);
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
					case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
					case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
						vCard.addFaxNumber(value);
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
						vCard.addPagerNumber(value);
						break;
					default:
						vCard.addOtherNumber(value);
					}
				} else if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
					vCard.addImAddress(value);
				}
			}
		} finally {
			cursor.close();
		}
		return vCard;
	}

	/** The address book changed in a way that touches presence: the lists are loaded again. */
	public static void refreshSubscriptions(final boolean force) {
		// Without force, nothing happens until the lists have been loaded once, so this never
		// starts a first load by itself.
		if (force || loaded) {
			refreshContacts();
		}
	}

	/** Returns the own SIP address, user@domain. */
	public static String getLocalAddress() {
		return AppSettings.getUsername() + "@" + AppSettings.getDomain();
	}

	/** Returns the label of a phone type out of the platform's labels, empty for an unknown type. */
	public static CharSequence getTypeLabel(final int phoneType, final CharSequence[] androidPhoneTypes) {
		// Phone types start at 1, so type 1 reads label 0. Type 0, a negative type, or a type past
		// the array's end gives an empty label. Example: type 3 with four labels returns
		// androidPhoneTypes[2].
		final int index = phoneType - 1;
		return index >= 0 && androidPhoneTypes != null && index < androidPhoneTypes.length
				? androidPhoneTypes[index] : "";
	}

	/** Returns the address-book contacts, loading them first when needed. */
	public static ArrayList getContacts() {
		// Unlike load, this fills the lists on the caller's thread and blocks until they are done.
		if (!loaded) {
			contactsDirty = true;
			synchronized (lock) {
				// The lists are emptied and refilled inside one lock, so a reader copying under
				// lock never sees them half cleared.
				contacts.clear();
				contactsByName.clear();
				favoriteContacts.clear();
				loadContactLists2(new ContactLookup());
				// Collections.sort uses Contact's natural order.
				java.util.Collections.sort(contacts);
				// Setting loaded and clearing dirty together means later calls go straight to the
				// copy.
				loaded = true;
				contactsDirty = false;
			}
		}
		synchronized (lock) {
			return new ArrayList(contacts);
		}
	}

	/** The choice of presence contacts was changed: the subscriptions follow. */
	public static void updateSelection(final Context ctx) {
		if (favoritesChanged) {
			// The flag is cleared before the refresher starts, so a second call does not subscribe
			// again unless the set changed in between.
			favoritesChanged = false;
			startSubscriptionRefresher(ctx.getApplicationContext());
		}
	}

	/**
	 * Returns the contact as a presence contact: its IM id is its work number at the SIP domain,
	 * the address the presence contacts list shows. Null for a contact without a work number.
	 */
	private static Contact withPresenceAddress(final Contact contact, final Context ctx) {
		// Example: the work number 200 gives the IM id 200, then "@", then the configured domain.
		final String workTel = contact.getWorkTel2(ctx);
		return AppUtils.isEmpty(workTel) ? null : new Contact(contact.getDisplayName(), ContactKind.LOCAL,
				contact.getContactId(), null, null, workTel + "@" + AppSettings.getDomain());
	}

	/** Returns the position of the contact among the presence contacts, by its id; -1 if absent. */
	private static int indexOfFavorite(final Contact contact) {
		// Matches by contact id rather than by object, because the stored entry is a copy built by
		// withPresenceAddress. The callers hold lock.
		for (int i = 0; i < favoriteContacts.size(); i++) {
			if (((Contact) favoriteContacts.get(i)).getContactId() == contact.getContactId()) {
				return i;
			}
		}
		return -1;
	}

	/** Adds a contact to the presence contacts. */
	public static void addContact(final Contact contact) {
		// Built outside lock because it reads the contact's work number. A contact without a work
		// number is never added.
		final Contact buddy = withPresenceAddress(contact, getContext());
		synchronized (lock) {
			// An id that is already present is not added twice and does not raise
			// favoritesChanged.
			if (buddy != null && indexOfFavorite(contact) < 0) {
				favoriteContacts.add(buddy);
				favoritesChanged = true;
			}
		}
	}

	/** Removes a contact from the presence contacts. */
	public static void removeContact(final Contact contact) {
		synchronized (lock) {
			// Removing an id that is not present changes nothing and leaves the flag as it is.
			final int i = indexOfFavorite(contact);
			if (i >= 0) {
				favoriteContacts.remove(i);
				favoritesChanged = true;
			}
		}
	}
}
