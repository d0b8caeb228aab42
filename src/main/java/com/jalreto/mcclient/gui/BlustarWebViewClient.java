/*
 * Sends telephone and e-mail links from the fragment's page to an external ACTION_VIEW activity,
 * and lets the WebView load every other URL itself.
 */
package com.jalreto.mcclient.gui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 *  Implements a <code>WebViewClient</code> designed to handle TEL and EMAIL
 *  links.
 */
final class BlustarWebViewClient extends WebViewClient {
	final BlustarWebFragment f;
	BlustarWebViewClient(BlustarWebFragment frag) {
		f = frag;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean didOverride = false;
		// The prefix match is case-sensitive; returning true keeps the WebView from loading the
		// link.
		if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			f.startActivity(intent);
			didOverride = true;
		} else if (url.startsWith("mailto:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			f.startActivity(intent);		
			didOverride = true;
		}
		return didOverride;
	}
	
}
