/*
 * A WebView that watches its scroll position and calls its callback the first time the bottom of
 * the content comes into view.
 */
package com.jalreto.mcclient.gui;

import android.content.Context;
import android.webkit.WebView;

/**
 * Shows the EULA and tells its callback once it is scrolled to the end.
 */
public final class EulaWebView extends WebView {

	private final EulaScrollCallback callback;

	private boolean bottomReached;

	public EulaWebView(final Context context, final EulaScrollCallback callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	protected void onScrollChanged(final int left, final int top, final int oldLeft, final int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		// Content height times scale gives the content's height on screen, and the -1 allows for
		// rounding. For example, content 1000 at scale 1.5 is 1500, so with height 400, top 1099
		// reaches 1499 and counts as the bottom. bottomReached makes the call happen only once.
		if (!bottomReached && top + getHeight() >= (int) (getContentHeight() * getScale()) - 1) {
			bottomReached = true;
			callback.onEulaBottomReached();
		}
	}
}
