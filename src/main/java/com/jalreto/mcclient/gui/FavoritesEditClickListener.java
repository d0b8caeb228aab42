/*
 * Click handler for the fragment's edit prompt view; a tap puts the favorites fragment into edit
 * mode.
 */
package com.jalreto.mcclient.gui;

import android.view.View;

final class FavoritesEditClickListener implements View.OnClickListener
{
	final FavoritesFragment fragment;

	FavoritesEditClickListener(FavoritesFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v)
	{
		fragment.setEditMode(true);
	}
}
