/*
 * Fling detector for the favorites list. Flings that drift more than 250 px vertically are
 * ignored, and horizontal flings of over 120 px at more than 200 px per second in either direction
 * are recognised but trigger nothing. It always returns false, so the list keeps handling the
 * touch, and any exception during the check is swallowed.
 */
package com.jalreto.mcclient.gui;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FavoritesGestureListener extends GestureDetector.SimpleOnGestureListener
{
	private static final float SWIPE_MAX_OFF_PATH = 250.0f;
	private static final float SWIPE_MIN_DISTANCE = 120.0f;
	private static final float SWIPE_THRESHOLD_VELOCITY = 200.0f;

	final FavoritesFragment fragment;

	FavoritesGestureListener(FavoritesFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		try
		{
			if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
			    return false;
			
			// right to left swipe
			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
			    // Right to left
			}  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
			    // Left to right
			}
		} catch(Exception e)
		{
			// nothing
		}

		return false;
	}
}
