/*
 * Handles taps on favorites rows: while editing, it records the slot to replace and opens the
 * contact picker; otherwise it opens the card of a non-empty favorite.
 */
package com.jalreto.mcclient.gui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalreto.mcclient.contacts.ContactsActivity;
import com.jalreto.mcclient.service.AppLog;

final class FavoritesItemClickListener implements AdapterView.OnItemClickListener
{
	final FavoritesFragment fragment;

	FavoritesItemClickListener(FavoritesFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View row, int pos,
			long id)
	{
          	if(FavoritesFragment.editing)
        	{
        		// Maps a row position to a slot index: positions 0, 1, 2 and 3 give slots 0, 1, 1
        		// and 2.
        		FavoritesFragment.pickingIndex = (pos + 1)/2;
      			// The result comes back to FavoritesFragment.onActivityResult, which reads
      			// pickingIndex to choose the slot.
      			Intent i = new Intent(fragment.getActivity(), ContactsActivity.class);
      			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      			i.putExtra("contactPicker", true);
      			// request code of the contact picker
      			fragment.startActivityForResult(i, 123);
        		AppLog.logDebug(FavoritesFragment.TAG, "start pick contact - sContactIndexPicking=" + FavoritesFragment.pickingIndex); //DEBUG (GUI)
        	}
			else
			{
				com.jalreto.mcclient.contacts.Contact fav = (com.jalreto.mcclient.contacts.Contact)(fragment.adapter.getItem(pos));
				// Null items and empty slots ignore the tap.
				if(fav != null && fav.getType() != com.jalreto.mcclient.contacts.ContactKind.EMPTY)
				{
					fragment.showContactCard(fav);
				}
			}
	}
}
