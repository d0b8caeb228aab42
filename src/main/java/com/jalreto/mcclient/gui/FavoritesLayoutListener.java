/*
 * One-shot layout hook: on the first global layout of the fragment's view, it unregisters itself,
 * marks layout as done and fills the list through updateView.
 */
package com.jalreto.mcclient.gui;

import android.view.View;
import android.view.ViewTreeObserver;

final class FavoritesLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final FavoritesFragment fragment;
	final View view;

	FavoritesLayoutListener(FavoritesFragment fragment, View view)
	{
		this.fragment = fragment;
		this.view = view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout()
	{
		// Removed first, so later layouts do not run updateView again.
		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    
		FavoritesFragment.layoutDone = true;
		fragment.updateView();
	}
}
