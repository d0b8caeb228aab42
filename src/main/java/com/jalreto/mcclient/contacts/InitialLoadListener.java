/*
 * Listener that saveAll loading registers: when DIRECTORY_CACHE is reported as added, it
 * unregisters itself and clears loadingAll. The NATIVE_DB and FAVORITES cases leave all state
 * unchanged.
 */
package com.jalreto.mcclient.contacts;

final class InitialLoadListener implements ContactSourceListener
{
	final UnifiedContactsHandler handler;

	InitialLoadListener(final UnifiedContactsHandler paramUnifiedContactsHandler) {
	    this.handler = paramUnifiedContactsHandler;
	}

	public final void onSourceAdded(final ContactSource contactSource) {
	    switch (contactSource) {
	        case NATIVE_DB: {
	            if (!UnifiedContactsHandler.favoritesLoaded) {
	                break;
	            }
	            break;
	        }
	        case DIRECTORY_CACHE: {
	            // Removing itself during notification is possible because listeners is a
	            // CopyOnWriteArrayList, whose iterators walk a snapshot.
	            UnifiedContactsHandler.removeListener(this);
	            UnifiedContactsHandler.loadingAll = false;
	            break;
	        }
	        case FAVORITES: {
	            if (!UnifiedContactsHandler.directoryCacheLoaded) {
	                break;
	            }
	            break;
	        }
	    }
	}
	
	public final void onSourceRemoved(final ContactSource contactSource) {
	}
}
