/*
 * Maps removal of one source to dropping the next one (FAVORITES to DIRECTORY_CACHE,
 * DIRECTORY_CACHE to NATIVE_DB) and unregisters itself once NATIVE_DB is reported removed.
 */
package com.jalreto.mcclient.contacts;

final class ListDropListener implements ContactSourceListener
{
	final UnifiedContactsHandler handler;

	ListDropListener(final UnifiedContactsHandler paramUnifiedContactsHandler) {
	    this.handler = paramUnifiedContactsHandler;
	}
	
	public final void onSourceAdded(final ContactSource contactSource) {
	}
	
	public final void onSourceRemoved(final ContactSource contactSource) {
	    switch (contactSource) {
	        case NATIVE_DB: {
	            UnifiedContactsHandler.removeListener(this);
	            break;
	        }
	        case DIRECTORY_CACHE: {
	            UnifiedContactsHandler.dropContactList2(ContactSource.NATIVE_DB);
	            break;
	        }
	        case FAVORITES: {
	            UnifiedContactsHandler.dropContactList2(ContactSource.DIRECTORY_CACHE);
	            break;
	        }
	    }
	}
}
