package com.jalreto.mcclient.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;
import com.nordemex.nfonclient.gui.R;

public class BlustarWebFragment extends SherlockFragment {
	
	/** Tag for logging */
	private static final String LOG_TAG = "BlustarWebFragment";
	
	/** Key for storing the used BluStar URL during state save */
	private static final String URL_STATE_KEY = 
		"com.jalreto.mcclient.gui.BlustarWebFragment.USED_BLUSTAR_WEB_URL_KEY";
	

	/**
	 * The URL last loaded or restored from saved state. It is compared with the configured URL to
	 * decide whether to reload, and stays null until a load or restore happens.
	 */
	private String url = null;
	
	/** The fragment's <code>WebView</code> for displaying pages */
	private BlustarWebView webView;
	
	/**
	 * Does nothing before onCreateView has assigned the WebView.
	 */
	private void loadConfiguredUrl() {
		if (webView != null) {
			url = AppSettings.getBlustarWebUrl();
			webView.loadUrl(url);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.blustar_web, container, false);
		webView = (BlustarWebView) view.findViewById(R.id.blustar_webview);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		
		
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setNeedInitialFocus(true);
		
		webView.setWebViewClient(new BlustarWebViewClient(this));
		
		//Is there any cached state in the bundle
		if (savedInstanceState != null 
				&& savedInstanceState.containsKey(URL_STATE_KEY)) {
			//We've got a bundle, so let's check the URL we used before
			url = savedInstanceState.getString(URL_STATE_KEY);
		}
		// Only a restored URL that differs from the current setting forces a fresh load. When the
		// URL is empty or unchanged, the saved WebView history is tried first.
		if (AppUtils.isNotEmpty(url) && !url.equals(AppSettings.getBlustarWebUrl())) {
			//Changed URL in preferences: load URL in default manner...
			AppUtils.log(LOG_TAG, 
					"onCreateView(): configured BluStar Web URL has changed, loading new URL...", 
					LogLevel.DEBUG);
			loadConfiguredUrl();
		} else {
			//Try to restore the WebView state, otherwise load the URL anew
			if (webView.restoreState(savedInstanceState) == null) {
				AppUtils.log(LOG_TAG, 
						"onCreateView(): restoration of WebView state not possible, loading URL anew...", 
						LogLevel.DEBUG);
				loadConfiguredUrl();
			} else {
				AppUtils.log(LOG_TAG, 
						"onCreateView(): successfully restored state of WebView", 
						LogLevel.DEBUG);
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		// Reload if configured URL has changed in the meantime.
		if (AppUtils.isNotEmpty(url) && !url.equals(AppSettings.getBlustarWebUrl())) {
			AppUtils.log(LOG_TAG, 
					"onResume()(): BluStar Web URL has changed, reloading page with new URL...",
					LogLevel.DEBUG);
			loadConfiguredUrl();
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		AppUtils.log(LOG_TAG, "onSaveInstanceState(): saving state of WebView...", 
				LogLevel.DEBUG);
		// This relies on onCreateView having run, since webView is null before that.
		webView.saveState(outState);
		// The URL is stored next to the WebView state so onCreateView can detect a changed setting
		// after recreation.
		outState.putString(URL_STATE_KEY, url);
		
		super.onSaveInstanceState(outState);
	}
	

}
