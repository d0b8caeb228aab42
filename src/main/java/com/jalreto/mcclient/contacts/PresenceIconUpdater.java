/*
 * Runnable that sets the fragment's presence icon from a stored state value, skipping the update
 * when the icon view is null.
 */
package com.jalreto.mcclient.contacts;

import com.jalreto.mcclient.chat.PresenceIcons;

final class PresenceIconUpdater implements Runnable
{
	final int presenceResource;
	final ContactsFragment fragment;
	
	PresenceIconUpdater(final ContactsFragment fragment, final int presenceResource) {
	    this.fragment = fragment;
	    this.presenceResource = presenceResource;
	}
	
	public final void run() {
	    if (this.fragment.presenceIcon != null) {
	        this.fragment.presenceIcon.setImageResource(PresenceIcons.getIcon(this.presenceResource));
	    }
	}
}
