/*
 * Supplies the action bar mode shown while favorites are edited: it starts the mode with an empty
 * menu, handles no item clicks, and on close tells the fragment to leave edit mode.
 */
package com.jalreto.mcclient.gui;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

final class FavoritesActionModeCallback implements ActionMode.Callback
{
	final FavoritesFragment fragment;

	FavoritesActionModeCallback(FavoritesFragment fragment)
	{
		this.fragment = fragment;
	}
	
    @Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        return false;
    }

    @Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        return true;
    }

    @Override
	public final void onDestroyActionMode(ActionMode mode)
    {
		// The flag check stops a second exit when setEditMode(false) finished this mode itself,
		// because that method clears editing before calling finish.
		if(FavoritesFragment.editing)
			fragment.setEditMode(false);
    }

    @Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        return false;
    }
}
