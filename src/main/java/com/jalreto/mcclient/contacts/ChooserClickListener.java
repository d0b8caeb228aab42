/*
 * Applies the presence state picked in a chooser dialog: the clicked position is passed to
 * PresenceManager as a state code, and only if the manager accepts it is the fragment's presence
 * icon redrawn for that state.
 */
package com.jalreto.mcclient.contacts;

import android.content.DialogInterface;

import com.jalreto.mcclient.chat.PresenceIcons;
import com.jalreto.mcclient.chat.PresenceManager;
import com.jalreto.mcclient.chat.PresenceStates;
import com.jalreto.mcclient.service.AppLog;

final class ChooserClickListener implements DialogInterface.OnClickListener
{
	final ContactsFragment fragment;

	ChooserClickListener(final ContactsFragment paramFragment) {
	    this.fragment = paramFragment;
	}

	public final void onClick(final DialogInterface dialogInterface, final int n) {
	    AppLog.logDebug("TwelveKeyDialer", "item: " + n);
	    final PresenceManager instance = PresenceManager.getInstance(fragment.getActivity());
	    if (instance.setPresenceStateByCode(n)) {
	        fragment.presenceIcon.setImageResource(PresenceIcons.getIcon(PresenceStates.mapState(n)));
	    }
	}
}
