/*
 * Holds a FavoritesFragment so that its updateView can be queued as a Runnable and run later.
 */
package com.jalreto.mcclient.gui;

/**
 * Redraws the favourites on the GUI thread after a presence change.
 */
final class ViewRefreshRunnable implements Runnable
{
	private final FavoritesFragment fragment;

	ViewRefreshRunnable(FavoritesFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		fragment.updateView();
	}
}
