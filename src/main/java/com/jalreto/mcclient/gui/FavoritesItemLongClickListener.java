package com.jalreto.mcclient.gui;

import android.view.View;
import android.widget.AdapterView;

import com.jalreto.mcclient.contacts.UnifiedContactsHandler;

final class FavoritesItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final FavoritesFragment fragment;

	FavoritesItemLongClickListener(FavoritesFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View row, int position,
			long id)
	{
		// in edit mode remove favorite, otherwise switch to edit mode
	    if(FavoritesFragment.editing )
	    {
	    	// don't do anything for right buttons and rows without favorites
	        if(position%2 == 1 || FavoritesFragment.favorites.get((position+1)/2) == null)
	            return true;
	        else
	        {
	            // remove favorite at index
	            UnifiedContactsHandler.getInstance(fragment.getActivity()).updateFavorite2((position+1)/2, new com.jalreto.mcclient.contacts.Contact());
                FavoritesFragment.saveNeeded = true;
                
                fragment.updateView();
	            
	        }
	    }
	    else
		   	fragment.setEditMode(true);
	    // Always consumed, so no normal click follows a long press.
	    return true;
	}
}
