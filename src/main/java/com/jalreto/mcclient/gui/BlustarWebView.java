/*
 * A WebView whose restoreState accepts a missing saved state.
 */
package com.jalreto.mcclient.gui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

/**
 * The web view of the web tab.
 */
public class BlustarWebView extends WebView {

	public BlustarWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/** Without a saved state there is nothing to restore. */
	@Override
	public WebBackForwardList restoreState(final Bundle inState) {
		// A null bundle returns null without calling the superclass.
		return inState == null ? null : super.restoreState(inState);
	}
}
