/*
 * The main activity. onCreate sets up logging, settings access and the crash handler. It then adds
 * one action-bar tab per part, with the web tab only when a URL is configured, selects the tab
 * named by the intent and builds the ServiceConnector. When the connection comes up,
 * onConnectionChanged starts the service, and the service listener shows its status as the
 * action-bar subtitle. Static fields carry state between this screen, the dial-pad screen and the
 * features menu, and instance gives other classes access to the live screen.
 */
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
import com.jalreto.mcclient.gui.settings.AccessLevel;
import com.jalreto.mcclient.gui.settings.SettingsAccessControl;
import com.jalreto.mcclient.service.AppLog;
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
	public static String partnerName = "Softphone";

	/** The folder of the client on the external storage. */
	public static String appDirectoryName = "softphone";

	/** The client type. */
	public static String clientType = "AMC";

	/** The licence mode of the client. */
	public static String appMode = "trial";

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this screen, so an older
	 * screen being destroyed does not clear a newer one.
	 */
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

		/** A status without a text leaves the one shown, such as the reason of a failure. */
		@Override
		public void onError(final int code, final String text) {
			if (text != null) {
				showStatus(text);
			}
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
		AppLog.setOutputMode(AppSettings.getLogOutputMode());
		// A new start has the normal access level: hidden settings edited with full access go
		// back to their defaults.
		if (SettingsAccessControl.getAccessLevel(this) == AccessLevel.LEVEL_NONE) {
			// SettingsAccessControl decides whether a reset is needed; it is asked only at the
			// normal access level.
			SettingsAccessControl.resetIfRequired(this);
		}
		// The check keeps the handler from being replaced again when the activity is recreated.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		}
		setContentView(R.layout.main);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs appear in this order; each holds one fragment instance for the life of the
		// activity.
		addTab("dial", R.string.tab_dial, new com.jalreto.mcclient.contacts.ContactsFragment());
		addTab("history", R.string.tab_history, new com.jalreto.mcclient.calllog.CallHistoryFragment());
		// favoritesFragment is declared further down, but field initialisers run before onCreate,
		// so it is already set here.
		addTab("favorites", R.string.tab_favorites, favoritesFragment);
		addTab("features", R.string.tab_features, new com.jalreto.mcclient.gui.features.FeaturesMenuFragment());
		if (AppUtils.isNotEmpty(AppSettings.getBlustarWebUrl())) {
			addTab("web", R.string.tab_web, new BlustarWebFragment());
		}
		// Run after all tabs exist, because selectTab looks tabs up by their tags.
		selectTab(getIntent());
		connector = new ServiceConnector(this, listener, this);
		if (!DisclaimerDialog.isAccepted(this)) {
			// The EULA is shown at every start until it is accepted; a decline goes to eulaResult,
			// which stops the client.
			new DisclaimerDialog(this, eulaResult).show();
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that getIntent returns it later.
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
		// The service is null while unbound, and start is skipped when it is already running, so
		// repeated connection calls do not start it twice.
		if (service != null && !service.isRunning()) {
			service.start();
		}
	}

	private void addTab(final String name, final int titleId, final Fragment fragment) {
		final ActionBar actionBar = getSupportActionBar();
		// The tag is the name that selectTab compares against the intent extra.
		actionBar.addTab(actionBar.newTab().setText(titleId).setTag(name)
				.setTabListener(new TabListener(fragment)));
	}

	/**
	 * Selects the tab named by the intent's EXTRA_TAB_NAME, if there is one; the favourites tab,
	 * which shows the presence of the contacts, also answers to "presence".
	 */
	private void selectTab(final Intent intent) {
		String name = intent == null ? null : intent.getStringExtra(EXTRA_TAB_NAME);
		if ("presence".equals(name)) {
			name = "favorites";
		}
		final ActionBar actionBar = getSupportActionBar();
		// A null name skips the loop, and an unknown name selects no tab.
		for (int i = 0; name != null && i < actionBar.getTabCount(); i++) {
			if (name.equals(actionBar.getTabAt(i).getTag())) {
				actionBar.selectTab(actionBar.getTabAt(i));
			}
		}
	}

	private void showStatus(final String text) {
		// Logged on the calling thread; only the subtitle change is posted to the GUI thread.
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
			// The same fragment instance is put back each time its tab is selected.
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

	/** Prefix of the names of the client's log files. */
	public static final String LOG_PREFIX = "mcclient";

	/** The favourites of the favourites tab. */
	private final FavoritesFragment favoritesFragment = new FavoritesFragment();

	/** Returns the favourites tab's fragment, which follows the edit mode. */
	FavoritesFragment getFavoritesHost() {
		return favoritesFragment;
	}

	/** The brand of the client, named in the log. */
	public static String brand = "Softphone";

	/** The name of the client shown in the features screen. */
	public static String clientName;

	/** Id of the feature that hands a call over, -1 if the feature file has none. */
	public static long inCallFeatureId = -1;

	/** A date or time picker of a feature has sent its value. */
	public static boolean pickerValueSet;

	/** The number entry was opened by the features menu. */
	public static boolean startedFromFeatures;

	/** The number entry was opened for a feature's dialog. */
	public static boolean featureDialogRequested;

	/** Title of the feature dialog of the number entry. */
	public static String featureDialogTitle;

	/** Text telling what number the feature asks for. */
	public static String dialDescription;

	/** Whether the feature file has DND features. */
	private static boolean dndEnabled;

	/**
	 * Records whether the feature file has DND features; the features menu offers them then. The
	 * file may be read before the main screen exists.
	 */
	public static void setDndEnabled(final boolean enabled) {
		dndEnabled = enabled;
	}

	/**
	 * @return the features to leave out of the features menu, by id, mapped to false; empty
	 *         while the feature file has DND features
	 */
	public java.util.Map getFeatureStates() {
		// A new map is built on each call. Without DND features ids 116 and 117 map to false; with
		// them the map is empty.
		final java.util.Map states = new java.util.HashMap();
		if (!dndEnabled) {
			states.put(Long.valueOf(116), Boolean.FALSE);
			states.put(Long.valueOf(117), Boolean.FALSE);
		}
		return states;
	}

	/** Same as getFeatureStates. */
	public java.util.Map getFeatureVisibility() {
		return getFeatureStates();
	}

	/** @return the application context */
	public static Context getAppContext() {
		return AppUtils.getAppContext();
	}

	/** @return the main screen while it exists, else null */
	public static MCClient getCurrentActivity() {
		return instance;
	}

	/** A settings SMS came in while the main screen was not open. */
	public static boolean smsProcessPending;

	/** Menu item that opens the settings. */
	private static final int MENU_SETTINGS = 1;

	/** Ends the client when the EULA is declined. */
	private final DisclaimerResultCallback eulaResult = new DisclaimerResultCallback() {
		@Override
		public void onAccepted() {
		}

		@Override
		public void onDeclined() {
			// Declining the EULA stops the service and closes the screen.
			stopClient();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
		// Its id, MENU_SETTINGS, is what onOptionsItemSelected matches to open the settings.
		menu.add(0, MENU_SETTINGS, 0, R.string.menu_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == MENU_SETTINGS) {
			startActivity(new Intent(this, com.jalreto.mcclient.gui.settings.SettingsScreen.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Stops the service and closes the main screen. */
	public void stopClient() {
		// The service is stopped before the screen closes; onDestroy then disconnects from it.
		stopService(new Intent(this, com.jalreto.mcclient.service.SipService.class));
		finish();
	}

	/** After a factory reset the client starts anew with the cleared settings. */
	public void onResetConfirmed() {
		stopClient();
	}

	/** A settings SMS left pending is processed once the main screen is in front. */
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the SMS is handled, so that handling runs only once.
		if (smsProcessPending) {
			smsProcessPending = false;
			new com.jalreto.mcclient.gui.aastra.AastraSettingsReceivedDialog(this).handlePendingSms();
		}
	}

	/** Returns the client screen while it exists, else null. */
	public static android.content.Context getCurrentContext() {
		// Null after onDestroy of the last screen, as with getInstance.
		return instance;
	}

	/** Returns the context dialogs are shown on when no other is given: the client screen, or null. */
	public static android.content.Context getDefaultContext() {
		// Callers must handle null when no main screen exists.
		return instance;
	}
}
