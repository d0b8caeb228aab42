/*
 * Hides the soft keyboard for its view when the menu key arrives.
 */
package com.jalreto.ui.widgets;

import android.view.KeyEvent;
import android.view.View;

import com.jalreto.android.ui.UiHelper;

/** 
 * Hide keyboard by pressing menu button
 * 
 */
final class KeyHideListener implements View.OnKeyListener {
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent ev) {
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			UiHelper.hideKeyboard(v.getWindowToken());
		}
		// Returning false leaves the key unconsumed, so the usual menu handling still runs.
		return false;
	}
}
