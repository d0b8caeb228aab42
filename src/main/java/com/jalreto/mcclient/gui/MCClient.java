package com.jalreto.mcclient.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.service.SipServiceListenerStub;
import com.jalreto.mcclient.service.SipServiceStub;
import com.jalreto.mcclient.service.signal.CallHistory;
import com.nordemex.nfonclient.gui.R;

/**
 * The main screen: one tab for each part of the client that the settings allow. It starts and
 * binds the SIP service and shows the service's state in the action bar.
 */
public class MCClient extends SherlockFragmentActivity implements ConnectionListener {

	private static final String TAG = "MCClient";

	/** Extra naming the tab to show: "dial", "history", "presence", "features" or "web". */
	public static final String EXTRA_TAB_NAME = "com.jalreto.mcclient.gui.MCClient.EXTRA_TAB_NAME";

	/** The product variant. */
	public static String variantName = "nfonMobile";

	/** The partner name, used for the log file name. */
	public static String partnerName = "nfon";

	/** The folder of the client on the external storage. */
	public static String appDirectoryName = "nfonclient";

	/** The client type. */
	public static String clientType = "AMC";

	/** The licence mode of the client. */
	public static String appMode = "trial";

	private static MCClient instance;

	private ServiceConnector connector;

	/** Shows the service's messages and states in the action bar. */
	private final SipServiceListenerStub listener = new SipServiceListenerStub() {
		@Override
		public void onStarted() {
			showStatus(getString(R.string.status_started));
		}

		@Override
		public void onStateChanged(final boolean active) {
		}

		@Override
		public void onMessage(final String message) {
			showStatus(message);
		}

		@Override
		public void onSessionCreated(final CallHistory callHistory) {
		}

		@Override
		public void onStopped() {
			showStatus(getString(R.string.status_stopped));
		}

		@Override
		public void onError(final int code, final String text) {
			showStatus(text);
		}
	};

	public static MCClient getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AppUtils.setAppContext(getApplicationContext());
		setContentView(R.layout.main);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		if (AppUtils.isNotEmpty(AppSettings.getBlustarWebUrl())) {
			addTab("web", R.string.tab_web, new BlustarWebFragment());
		}
		selectTab(getIntent());
		connector = new ServiceConnector(this, listener, this);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectTab(intent);
	}

	@Override
	protected void onDestroy() {
		connector.disconnect();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** Starts the service's work once it is bound. */
	@Override
	public void onConnectionChanged() {
		final SipServiceStub service = connector.getService();
		if (service != null && !service.isRunning()) {
			service.start();
		}
	}

	private void addTab(final String name, final int titleId, final Fragment fragment) {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.addTab(actionBar.newTab().setText(titleId).setTag(name)
				.setTabListener(new TabListener(fragment)));
	}

	/** Selects the tab named by the intent's EXTRA_TAB_NAME, if there is one. */
	private void selectTab(final Intent intent) {
		final String name = intent == null ? null : intent.getStringExtra(EXTRA_TAB_NAME);
		final ActionBar actionBar = getSupportActionBar();
		for (int i = 0; name != null && i < actionBar.getTabCount(); i++) {
			if (name.equals(actionBar.getTabAt(i).getTag())) {
				actionBar.selectTab(actionBar.getTabAt(i));
			}
		}
	}

	private void showStatus(final String text) {
		AppUtils.log(TAG, "status: " + text, LogLevel.INFO);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getSupportActionBar().setSubtitle(text);
			}
		});
	}

	/** Shows its fragment while its tab is selected. */
	private static final class TabListener implements ActionBar.TabListener {

		private final Fragment fragment;

		TabListener(final Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
			ft.replace(R.id.tab_content, fragment);
			if (fragment instanceof BaseFragment) {
				((BaseFragment) fragment).onSelected();
			}
		}

		@Override
		public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
		}
	}
}
