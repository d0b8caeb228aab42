/*
 * Holds the app-wide favorites list and its presence subset in static fields and coordinates
 * loading, saving and dropping it. getInstance creates a single instance, whose constructor
 * registers an InitialLoadListener and starts loading favorites on a worker thread;
 * getContactList2 returns the cached list or starts a load. Busy flags (favoritesLoading,
 * favoritesSaving, loadingAll) keep a second worker from starting while one is running, and the
 * worker tasks clear them when they finish. Changes are reported to ContactSourceListeners, either
 * directly or by posting to the main looper. release and cleanup2 drop the favorites, clear the
 * caches and reset the flags.
 */
package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.calllog.CallHistory;
import com.jalreto.mcclient.service.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnifiedContactsHandler
{
	static final String TAG = "UnifiedContactsHandler";
	/**
	 * Shared with FavoritesLoadTask, FavoritesSaveTask and updateFavorite2; null until the first
	 * load and after a drop.
	 */
	static List favorites = null;
	static List favoritesPresence = null;
	static boolean favoritesSaving = false;
	static boolean directoryCacheLoaded = false;
	static boolean favoritesLoaded = false;
	static boolean favoritesLoading = false;
	static boolean loadingAll = false;
	/**
	 * Copy-on-write, so listeners may add or remove listeners while a notification loop is
	 * running.
	 */
	static CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
	Context context;
	private static List nativeContactList;
	private static List directoryContactList;
	private static List nativePresenceList;
	private static List directoryPresenceList;
	private static UnifiedContactsHandler instance;
	private static boolean nativeDbLoaded = false;
	private static boolean nativePresenceLoaded = false;
	private static boolean directoryPresenceLoaded = false;
	private final ContentObserver contentObserver = null;
	private boolean shuttingDown;
	private final boolean observing;
	
	private UnifiedContactsHandler(final Context context) {
	    this.shuttingDown = false;
	    this.observing = false;
	    AppLog.logInfo("UnifiedContactsHandler", "ctor() - creating a new instance");
	    // Set before loadAllContactLists2 runs.
	    UnifiedContactsHandler.instance = this;
	    this.context = context;
	    this.loadAllContactLists2();
	}
	
	public static final synchronized UnifiedContactsHandler getInstance(final Context context) {
	    if (UnifiedContactsHandler.instance == null) {
	        UnifiedContactsHandler.instance = new UnifiedContactsHandler(context);
	    }
	    else if (UnifiedContactsHandler.instance.context == null && context != null) {
	        UnifiedContactsHandler.instance.context = context;
	    }
	    return UnifiedContactsHandler.instance;
	}
	
	public static final synchronized void release() {
	    if (UnifiedContactsHandler.instance != null) {
	        final UnifiedContactsHandler instance = UnifiedContactsHandler.instance;
	        AppLog.logInfo("UnifiedContactsHandler", "cleanup() - releasing all contact related resources");
	        instance.shuttingDown = true;
	        // Failures while dropping or closing are swallowed so that the flags below are always
	        // reset.
	        try {
	            AppLog.logDebug("UnifiedContactsHandler", "dropAllContactLists()");
	            addListener((ContactSourceListener)new ListDropListener(instance));
	            dropContactList2(ContactSource.FAVORITES);
	            ContactCache.clear();
	            FavoritesDbHandler.closeInstance();
	        }
	        catch (Exception ex) {}
	        UnifiedContactsHandler.nativePresenceLoaded = false;
	        UnifiedContactsHandler.directoryPresenceLoaded = false;
	        UnifiedContactsHandler.favoritesLoading = false;
	        UnifiedContactsHandler.favoritesSaving = false;
	        instance.shuttingDown = false;
	        UnifiedContactsHandler.instance = null;
	        UnifiedContactsHandler.loadingAll = false;
	        UnifiedContactsHandler.instance = null;
	    }
	}
	
	public static void addListener(final ContactSourceListener contactSourceListener) {
	    if (!UnifiedContactsHandler.listeners.contains(contactSourceListener)) {
	        UnifiedContactsHandler.listeners.add(contactSourceListener);
	    }
	}
	
	/**
	 * Presence sources report the flag of the list they derive from.
	 */
	public static boolean isContactListLoaded(final ContactSource contactSource) {
	    boolean b = false;
	    switch (contactSource) {
	        case NATIVE_DB: {
	            b = UnifiedContactsHandler.nativeDbLoaded;
	            break;
	        }
	        case DIRECTORY_CACHE: {
	            b = UnifiedContactsHandler.directoryCacheLoaded;
	            break;
	        }
	        case FAVORITES: {
	            b = UnifiedContactsHandler.favoritesLoaded;
	            break;
	        }
	        case NATIVE_PRESENCE: {
	            b = UnifiedContactsHandler.nativeDbLoaded;
	            break;
	        }
	        case DIRECTORY_PRESENCE: {
	            b = UnifiedContactsHandler.directoryCacheLoaded;
	            break;
	        }
	        case FAVORITES_PRESENCE: {
	            b = UnifiedContactsHandler.favoritesLoaded;
	            break;
	        }
	    }
	    return b;
	}
	
	public static void removeListener(final ContactSourceListener contactSourceListener) {
	    UnifiedContactsHandler.listeners.remove(contactSourceListener);
	}
	
	/**
	 * Only FAVORITES has an effect; any other source is just logged.
	 */
	public static void dropContactList2(final ContactSource contactSource) {
	    AppLog.logDebug("UnifiedContactsHandler", "dropContactList(" + contactSource + ")");
	    switch (contactSource) {
	        case FAVORITES: {
	            dropFavorites();
	            break;
	        }
	    }
	}
	
	/**
	 * Listeners run later on the main thread.
	 */
	private static void notifyContactListDropped2(final ContactSource contactSource) {
	    AppLog.logDebug("UnifiedContactsHandler", "notifyContactListDropped(" + contactSource + ")");
	    if (UnifiedContactsHandler.listeners != null && !UnifiedContactsHandler.listeners.isEmpty()) {
	        new Handler(Looper.getMainLooper()).post((Runnable)new DroppedNotifier(contactSource));
	    }
	}
	
	private static void notifyContactListInitializedSafe2(final ContactSource contactSource) {
	    AppLog.logDebug("UnifiedContactsHandler", "notifyContactListInitializedSafe(" + contactSource + ")");
	    if (UnifiedContactsHandler.listeners != null && !UnifiedContactsHandler.listeners.isEmpty()) {
	        new Handler(Looper.getMainLooper()).post((Runnable)new InitializedNotifier(contactSource));
	    }
	}
	
	/**
	 * Unlike the posted variants, this calls the listeners on the current thread before returning.
	 */
	private static void notifyContactListInitialized2(final ContactSource contactSource) {
	    AppLog.logDebug("UnifiedContactsHandler", "notifyContactListInitialized(" + contactSource + ")");
	    if (UnifiedContactsHandler.listeners != null && !UnifiedContactsHandler.listeners.isEmpty()) {
	        final Iterator<ContactSourceListener> iterator = UnifiedContactsHandler.listeners.iterator();
	        while (iterator.hasNext()) {
	            iterator.next().onSourceAdded(contactSource);
	        }
	    }
	}
	
	private synchronized void loadAllContactLists2() {
	    // While loadingAll is set, getContactList2 does not start loads of its own;
	    // InitialLoadListener clears it.
	    UnifiedContactsHandler.loadingAll = true;
	    AppLog.logDebug("UnifiedContactsHandler", "loadAllContactLists()");
	    addListener((ContactSourceListener)new InitialLoadListener(this));
	    this.loadFavorites2();
	}
	
	private void dropAllContactLists2() {
	    AppLog.logDebug("UnifiedContactsHandler", "dropAllContactLists()");
	    addListener((ContactSourceListener)new ListDropListener(this));
	    dropContactList2(ContactSource.FAVORITES);
	}
	
	private void cleanup2() {
	    AppLog.logInfo("UnifiedContactsHandler", "cleanup() - releasing all contact related resources");
	    this.shuttingDown = true;
	    try {
	        AppLog.logDebug("UnifiedContactsHandler", "dropAllContactLists()");
	        addListener((ContactSourceListener)new ListDropListener(this));
	        dropContactList2(ContactSource.FAVORITES);
	        ContactCache.clear();
	        FavoritesDbHandler.closeInstance();
	    }
	    catch (Exception ex) {}
	    UnifiedContactsHandler.nativePresenceLoaded = false;
	    UnifiedContactsHandler.directoryPresenceLoaded = false;
	    UnifiedContactsHandler.favoritesLoading = false;
	    UnifiedContactsHandler.favoritesSaving = false;
	    this.shuttingDown = false;
	    UnifiedContactsHandler.instance = null;
	    UnifiedContactsHandler.loadingAll = false;
	}
	
	private void loadFavorites2() {
	    // The flag is set before the thread starts, so a second call arriving meanwhile does
	    // nothing.
	    if (!UnifiedContactsHandler.favoritesLoading) {
	        UnifiedContactsHandler.favoritesLoading = true;
	        AppLog.logDebug("UnifiedContactsHandler", "loadFavorites()");
	        new Thread((Runnable)new FavoritesLoadTask(this), "UnifiedContactsHandler-loadFavorites").start();
	    }
	}
	
	/**
	 * Clears the in-memory state at once but notifies listeners only later, through a post to the
	 * main looper.
	 */
	private static void dropFavorites() {
	    UnifiedContactsHandler.favoritesLoaded = false;
	    UnifiedContactsHandler.favorites = null;
	    UnifiedContactsHandler.favoritesPresence = null;
	    AppLog.logDebug("UnifiedContactsHandler", "notifyContactListDropped(" + ContactSource.FAVORITES + ")");
	    if (UnifiedContactsHandler.listeners != null && !UnifiedContactsHandler.listeners.isEmpty()) {
	        new Handler(Looper.getMainLooper()).post((Runnable)new DroppedNotifier(ContactSource.FAVORITES));
	    }
	}
	
	public final void updateFavorite2(final int n, Contact contact) {
	    // Only an existing slot is replaced; a null contact or an index at or beyond the list size
	    // changes nothing.
	    if (contact != null && UnifiedContactsHandler.favorites != null && UnifiedContactsHandler.favorites.size() > n) {
	        if (contact.getType() == ContactKind.LOCAL) {
	            // A LOCAL contact is stored as a FAVORITE copy that refers to it by its id.
	            final Contact contact2 = new Contact(ContactKind.FAVORITE, contact.getVCard());
	            contact2.setFavoriteId(contact.getContactId());
	            contact2.loadVCard(this.context);
	            contact = contact2;
	        }
	        AppLog.logDebug("UnifiedContactsHandler", "updateFavorite(" + n + ", " + contact + ")");
	        final Contact contact3 = (Contact)UnifiedContactsHandler.favorites.get(n);
	        UnifiedContactsHandler.favorites.set(n, contact);
	        // The replaced entry leaves the presence list, and the new one joins it only if it has
	        // an IM id and the app is online.
	        if (UnifiedContactsHandler.favoritesPresence != null && UnifiedContactsHandler.favoritesPresence.contains(contact3)) {
	            UnifiedContactsHandler.favoritesPresence.remove(contact3);
	        }
	        if (AppUtils.isPresent(contact.getImId()) && !AppUtils.isOfflineMode()) {
	            if (UnifiedContactsHandler.favoritesPresence == null) {
	                UnifiedContactsHandler.favoritesPresence = new ArrayList();
	            }
	            UnifiedContactsHandler.favoritesPresence.add(contact);
	        }
	    }
	}
	
	/**
	 * While shutting down, or while favorites are not loaded, an empty new list is returned. When
	 * they are loaded, the shared list itself is returned, so callers see later changes.
	 */
	public final synchronized List getContactList2(final ContactSource contactSource) {
	    List list = null;
	    if (!this.shuttingDown) {
	        switch (contactSource) {
	            case FAVORITES: {
	                if (UnifiedContactsHandler.favoritesLoaded) {
	                    list = UnifiedContactsHandler.favorites;
	                    break;
	                }
	                // A request before loading finishes starts a load unless one is already
	                // running or the initial load is in progress.
	                if (!UnifiedContactsHandler.favoritesLoading && !UnifiedContactsHandler.loadingAll) {
	                    this.loadFavorites2();
	                    break;
	                }
	                break;
	            }
	            case FAVORITES_PRESENCE: {
	                if (UnifiedContactsHandler.favoritesLoaded) {
	                    list = UnifiedContactsHandler.favoritesPresence;
	                    break;
	                }
	                if (!UnifiedContactsHandler.favoritesLoading && !UnifiedContactsHandler.loadingAll) {
	                    this.loadFavorites2();
	                    break;
	                }
	                break;
	            }
	        }
	    }
	    AppLog.logDebug("UnifiedContactsHandler", "getContactList(" + contactSource + ") - null? " + (list == null));
	    return list == null ? new ArrayList() : list;
	}
	
	/**
	 * Clears persisted call history, favorites and contact data, then drops the in-memory
	 * favorites so listeners learn of the reset.
	 */
	public final void deleteDatabase2() {
	    AppLog.logInfo("UnifiedContactsHandler", "deleteDatabase() - resetting the clients database");
	    CallHistory.getInstance(this.context).clearAll();
	    FavoritesDbHandler.getInstance(this.context).deleteAll();
	    ContactsDbHelper.getInstance(this.context).deleteDatabase3();
	    dropFavorites();
	}
	
	public final void saveFavorites2() {
	    // Ignored while a save is in progress; FavoritesSaveTask clears the flag when it finishes.
	    if (!UnifiedContactsHandler.favoritesSaving) {
	        UnifiedContactsHandler.favoritesSaving = true;
	        AppLog.logDebug("UnifiedContactsHandler", "saveFavorites()");
	        new Thread((Runnable)new FavoritesSaveTask(this), "UnifiedContactsHandler-saveFavorites").start();
	    }
	}
}
