/*
 * Passes every touch on the favorites list to the fragment's gesture detector and returns its
 * result, which decides whether the list also handles the touch.
 */
package com.jalreto.mcclient.gui;

import android.view.MotionEvent;
import android.view.View;

final class FavoritesTouchListener implements View.OnTouchListener
{
	final FavoritesFragment fragment;

	FavoritesTouchListener(FavoritesFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
	    return fragment.gestureDetector.onTouchEvent(event);
	}
}
