/*
 * Runs on the GUI thread and tells the favourites adapter that its rows changed, so they are drawn
 * again.
 */
package com.jalreto.mcclient.gui;

/**
 * Redraws the rows of the favourites on the GUI thread after a presence message.
 */
final class AdapterRefreshRunnable implements Runnable
{
	private final FavoritesFragment fragment;

	AdapterRefreshRunnable(FavoritesFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		fragment.adapter.notifyDataSetChanged();
	}
}
