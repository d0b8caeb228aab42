/*
 * Shows the feature tree as a preference list and runs the feature a user taps. onCreate builds
 * the root list from a main-screen FeatureNavigator, or the entries under a parent feature when
 * EXTRA_PARENT_FEATURE is given. onPreferenceTreeClick matches the tapped preference to a feature
 * by title and then opens sub-features, calls voice mail, sends a take sequence, starts a date,
 * time or contacts picker, or executes the feature, with DND optionally sent over HTTPS on a
 * worker thread. A static flag makes onResume rebuild the list using the parent MCClient's
 * visibility map.
 */
package com.jalreto.mcclient.gui.features;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jalreto.features.AppUtils;
import com.jalreto.features.FeatureCommand;
import com.jalreto.features.FeatureManager;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.aastra.AastraDatePicker;
import com.jalreto.mcclient.gui.aastra.AastraTimePicker;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.widget.WidgetStatusService;

import java.util.List;
import java.util.Map;

/**
 * Preference menu showing the tree of features.
 */
public class FeaturesMenuActivity extends SherlockPreferenceActivity {

	private static final String TAG = "FeaturesMenuActivity";

	public static final String EXTRA_PARENT_FEATURE =
			"com.jalreto.mcclient.gui.features.EXTRA_PARENT_FEATURE";

	/**
	 * Read by HttpsFeatureTask from another thread, so it must stay set while that task can run.
	 */
	FeatureNavigator navigator;

	/**
	 * When <code>true</code>, the preferences are rebuilt on the next
	 * {@link #onResume}.
	 */
	private static boolean needsRefresh = false;

	/**
	 * Number of features provided by the navigator.
	 */
	private int featureCount;

	/**
	 * Null for the root list; otherwise the parent feature's name, also used as the action bar
	 * title.
	 */
	private String parentFeature;

    private void launchDialtacts() {
        // The flag is set before the start so MCClient can see that a feature dialog was asked
        // for.
        MCClient.featureDialogRequested = true;
        final Intent contactsIntent = new Intent(this, DialtactsActivity.class);
        contactsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(contactsIntent);
    }

    private void launchDatePicker(int aastraMode) {
        // Callers pass 1 or 2 as the format code.
        final Intent i = new Intent(this, AastraDatePicker.class);
        // aastraMode selects the picker format; callers pass 1 for month-day and 2 for day-month.
        i.putExtra("com.jalreto.mcclient.AastraDatePicker.Format", aastraMode);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

	/**
	 * Add or refresh preference tree items
	 */
	private void rebuildPreferences(Map<Long, Boolean> deletedItems) {
		// Clears the old entries first, so a rebuild never duplicates preferences.
		getPreferenceScreen().removeAll();
		// A fresh navigator replaces the old one, and featureCount is taken from it at the end.
		navigator = new FeatureNavigator(this, NavigatorType.MAIN_SCREEN_NAVIGATOR, false);
		int i = 0;
		for (final String title : (List<String>) navigator.getFeatureTitles()) {
            long desktopID = FeatureNavigator.getFeatureIdByTitle(title);
            // A title is hidden only when the map holds false for its id; a null map, a missing id
            // or true keeps it.
            if (deletedItems == null
                    || deletedItems.get(desktopID) == null
                    || deletedItems.get(desktopID) != false) {
                final Preference preference;
                // A feature with sub-features becomes a nested PreferenceScreen, others a plain
                // Preference.
                if (navigator.hasSubFeatures(i)) {
                    preference = getPreferenceManager().createPreferenceScreen(this);
                } else {
                    preference = new Preference(this);
                }
                // i advances only when a preference is added, so keys and the hasSubFeatures
                // lookup use the position among shown titles, not the title's place in the list.
                preference.setKey(buildPreferenceKey(i));
                preference.setTitle(navigator.getLocalizedTitle(title));
                getPreferenceScreen().addPreference(preference);
                i++;
            }
        }
		// featureCount counts every navigator feature, hidden ones included, and bounds the click
		// loop.
		featureCount = navigator.getFeatureCount();
	}

	private static void setNeedsRefresh(boolean refresh) {
		FeaturesMenuActivity.needsRefresh = refresh;
	}

	private void configureTheme() {
		try {
			AppUtils.detectClientName(this);
			AppLog.logInfo(TAG, "Client name dected ::" + MCClient.clientName);
			// A transparent cache color hint keeps the list background from being drawn over while
			// scrolling.
			getListView().setCacheColorHint(0x00000000);
			setTheme(android.R.style.Theme_Black);
		} catch (Exception ex) {
			// Any failure is logged and the theme is left unchanged.
			AppLog.logError(TAG, "Unrecognized Application name for this client... Check strings.xml");
			AppLog.logException(ex);
		}
	}

	private void launchTimePicker(int aastraMode) {
        final Intent i = new Intent(this, AastraTimePicker.class);
        i.putExtra("com.jalreto.mcclient.AastraTimePicker.Format", aastraMode);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

	/**
	 * Add preference tree items
	 */
	private void addPreferences(Map<Long, Boolean> deletedItems) {
        int i = 0;
        for (final String title : (List<String>) navigator.getFeatureTitles()) {
            long desktopID = FeatureNavigator.getFeatureIdByTitle(title);
            // Same visibility rule as rebuildPreferences, but reuses the current navigator and
            // does not clear the screen.
            if (deletedItems == null
                    || deletedItems.get(desktopID) == null
                    || deletedItems.get(desktopID) != false) {
                final Preference preference;
                if (navigator.hasSubFeatures(i)) {
                    preference = getPreferenceManager().createPreferenceScreen(this);
                } else {
                    preference = new Preference(this);
                }
                preference.setKey(buildPreferenceKey(i));
                preference.setTitle(navigator.getLocalizedTitle(title));
                getPreferenceScreen().addPreference(preference);
                i++;
            }
        }
	}

	/**
	 * Generates key for preference item (each on looks like spaces).
	 */
	private static String buildPreferenceKey(final int prefNo) {
		// The int argument only sets the buffer capacity; the loop appends prefNo + 1 spaces, so
		// key 0 is one space and key 2 is three, each key unique by its length.
		final StringBuffer key = new StringBuffer(prefNo);
		for (int i = 0; i <= prefNo; i++) {
			key.append(' ');
		}
		return key.toString();
	}

	/**
	 * Add preference tree items
	 */
	private void addFeaturePreferences() {
        // Adds every feature by index with its raw name, with no visibility filter and no
        // localized title.
        for (int i = 0; i < featureCount; i++) {
            final String title = navigator.getFeatureName(i);
            final Preference preference;
            if (navigator.hasSubFeatures(i)) {
                preference = getPreferenceManager().createPreferenceScreen(this);
            } else {
                preference = new Preference(this);
            }
            preference.setKey(buildPreferenceKey(i));
            preference.setTitle(title);
            getPreferenceScreen().addPreference(preference);
        }
	}

	private static boolean isNeedsRefresh() {
		return needsRefresh;
	}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty screen is set first because every later add goes to getPreferenceScreen.
        setPreferenceScreen(
                getPreferenceManager().createPreferenceScreen(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        featureCount = 0;
        parentFeature = getIntent().getStringExtra(EXTRA_PARENT_FEATURE);
        configureTheme();
        // Root level: every title shows, since a null visibility map hides nothing.
        if (parentFeature == null) {
        	rebuildPreferences(null);
        } else {
        	// Sub level: the navigator is built with the flag set to true, and entries are added
        	// by index.
        	navigator =
        		new FeatureNavigator(this, NavigatorType.MAIN_SCREEN_NAVIGATOR, true);
        	featureCount = navigator.getFeatureCount();
        	getSupportActionBar().setTitle(parentFeature);
        	addFeaturePreferences();
        }
    }

    @Override
    public void onDestroy() {
        // Dropped so the destroyed activity no longer holds the navigator.
        navigator = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem aItem) {
        // The action bar's up arrow just closes this screen.
        if (aItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(aItem);
    }

    /**
	 * This method is called whenever a Button was clicked in a certain
	 * preference tree screen. The button click can cause:
	 * <ul>
	 * <li>Navigating within the same preference screen by clicking on a
	 * sub-feature which leads to another subscreen with other feature buttons.</li>
	 * <li>Processing a feature by dialing a number, pressing a key or issuing
	 * an HTTP request.</li>
	 * </ul>
	 */
    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen aPreferenceScreen,
            final Preference aPreference) {
        // Only the with-number branch sets this to true; every other handled click still returns
        // false.
        boolean processed = false;
        for (int i = 0; i < featureCount; i++) {
            String featureName = "unknown";
            try {
                // A failing lookup is logged and leaves the name as "unknown", which then only
                // matches a preference with that title.
                featureName = navigator.getFeatureName(i);
            } catch (Exception re) {
                AppLog.logException(re);
            }
            // A preference matches when its title equals either the raw feature name or its
            // localized form; the first match is handled and the loop ends.
            if (!aPreference.getTitle().equals(featureName)
                    && !aPreference.getTitle().equals(navigator.getLocalizedTitle(featureName))) continue;

            // Opening sub-features is the whole action, so nothing else runs for this tap.
            if (navigator.hasSubFeatures(i)) {
                navigator.openSubFeatures(i);
                break;
            }
            AppLog.logInfo(TAG, "onPreferenceTreeClick(): i = " + i
                    + ", selected feature: " + featureName);
            AppLog.logInfo(TAG, "mNavigator.getFeatureIDFromDTMF(i): "
                    + navigator.getFeatureIDFromDTMF(i));

            // Command id 4 gets its extra handling first and then still goes through the checks
            // below.
            if (navigator.getFeatureIDFromDTMF(i) == 4L) {
                AppUtils.handleCommandIdFour(this);
            }
            if (AppUtils.isCommandIdVoiceMail(navigator.getFeatureIDFromDTMF(i))) {
                AppLog.logDebug(TAG, "isCommandIdVoiceMail: i = " + i
                        + ", featureName: " + featureName);
                try {
                    // getInstance can throw IllegalStateException; it is logged and the back step
                    // in finally still runs.
                    SipService.getInstance().callVoiceMail();
                } catch (IllegalStateException ise) {
                    AppLog
                            .logError(
                                    TAG,
                                    "onPreferenceTreeClick(): exception while trying to call voice mail.");
                    AppLog.logException(ise);
                } finally {
                    // Below the root, a simulated back key press leaves the sub-screen once the
                    // feature has run.
                    if (!navigator.isRootFeature(i)) {
                        onKeyDown(KeyEvent.KEYCODE_BACK,
                                new KeyEvent(KeyEvent.ACTION_DOWN,
                                        KeyEvent.KEYCODE_BACK));
                    }
                }
            } else if (navigator.isTakeFeature(i)) {
                // Handle take click
                AppLog
                        .logInfo(
                                TAG,
                                "get the take number from config, if not set,then type the number inside");
                String tmpString = null;
                try {
                    // A failing settings read is logged and treated as an unset take number.
                    tmpString = AppSettings.getTakeNumber();
                } catch (Exception ex) {
                    AppLog.logException(ex);
                }
                // With no stored take number the user is asked for one, and nothing is sent yet.
                if (AppUtils.isEmpty(tmpString)) {
                    AppUtils
                            .requestTakeNumber(getApplicationContext());
                } else {
                    // take number from setting, so sends take replaced by
                    // number from take number
                    FeatureCommand command = navigator.getFeatureCommand(i);
                    // For example, a sequence "*TAKENUMBER#" with stored number 123 becomes
                    // "*123#".
                    tmpString = command.getDtmfSequence().replace("TAKENUMBER", tmpString);

                    FeatureNavigator.executeSequence(tmpString, command.getSequenceType());
                }
            } else if (navigator.isFeatureWithNumber(i)) {
                AppLog.logDebug(TAG,
                        "isFeatureWithNumber: i = " + i + ", featureName: "
                                + featureName);
                // The feature is selected first so the picker or dialog started below has it to
                // work with.
                navigator.selectFeature(i); // select this feature
                if (navigator.isDateMmDdFeature(i)) {
                    // Format code 1 is used for month-day and 2 for day-month; the time pickers
                    // get 1 for hour-minute and 2 for minute-hour.
                    launchDatePicker(1);
                } else if (navigator.isDateDdMmFeature(i)) {
                    launchDatePicker(2);
                } else if (navigator.isTimeHhMmFeature(i)) {
                    launchTimePicker(1);
                } else if (navigator.isTimeMmHhFeature(i)) {
                    launchTimePicker(2);
                } else {
                    AppLog.logDebug(TAG, "going to show dialog......");

                    // The command is looked up by the numeric id the navigator reads from the DTMF
                    // data.
                    final FeatureCommand comm = FeatureManager
                            .findFeatureById((int) navigator
                                    .getFeatureIDFromDTMF(i));

                    try {
						// When a dialog command exists, its localized display name replaces the
						// tapped feature's name.
						if (comm.getDialogCommand() != null) {
							String feat = navigator.getLocalizedTitle(comm.getDialogCommand().getDisplayName());
							featureName = feat;
						}
					} catch (Exception ex) {
						AppUtils.log(TAG, ex);
						// On failure the raw display name is used instead of the localized one.
						featureName = comm.getDialogCommand().getDisplayName();
					}

					// An empty name falls back to the dialog command's display name.
					MCClient.featureDialogTitle = !AppUtils.isNotEmpty(
							featureName) ? comm.getDialogCommand().getDisplayName()
							: featureName;
					// The flag and title are static fields of MCClient set before the contacts
					// screen starts.
					MCClient.featureDialogRequested = true;
					final Intent contactsIntent = new Intent(this,
							DialtactsActivity.class);
					contactsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(contactsIntent);
                }
                if (!navigator.isRootFeature(i)) {
                    onKeyDown(KeyEvent.KEYCODE_BACK,
                            new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_BACK));
                }
                processed = true;
            } else {
                // Ids 116 and 117 are the two DND commands; they only take this path when DND is
                // not handled locally.
                if (!AppUtils
                        .isDndHandledLocally()
                        && ((navigator.getFeatureIDFromDTMF(i)
                        == 116L) || navigator
                        .getFeatureIDFromDTMF(i)
                        == 117L)) {
                    // Both the option and a configured HTTPS feature are needed before the network
                    // path is used.
                    boolean dndViaHttps = AppUtils.isOptionEnabled("dnd feature via https")
                            && AppUtils.isHttpsFeatureConfigured();

                    if (dndViaHttps) {
                        // The request runs on its own thread, so the click handler does not wait
                        // for the network.
                        Thread httpsThread = new Thread(new HttpsFeatureTask(
                                this, i), "HTTPSFeatureExecutor");
                        httpsThread.start();
                    } else {
                        navigator.executeFeature(i);
                    }
                } else {
                    navigator.executeFeature(i);
                }
                AppLog.logDebug(TAG, "onPreferenceTreeClick3: i =" + i
                        + "featureName: " + featureName
                        + "featureNavigator.isRootFeature(i): "
                        + navigator.isRootFeature(i));

                if (!navigator.isRootFeature(i)) {
                    onKeyDown(KeyEvent.KEYCODE_BACK,
                            new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_BACK));
                }
            }
            // Leaves after the first matching title even when a branch did nothing.
            break;
        }

		return processed;
	}

    @Override
    protected void onResume() {
        // The flag is cleared before the rebuild, so one request gives one rebuild.
        if (needsRefresh) {
            needsRefresh = false;
            // getParent must return an MCClient, so this refresh only works while the activity is
            // hosted by one.
            final MCClient parent = (MCClient) getParent();
            rebuildPreferences(parent.getFeatureVisibility());
        }
        super.onResume();
    }

    @Override
	public Object onRetainNonConfigurationInstance() {
		// The navigator is released on a configuration change, and no instance is kept for the new
		// activity.
		if (navigator != null)
			navigator.release();
		return super.onRetainNonConfigurationInstance();
	}

    @Override
    protected void onStart() {
        super.onStart();

        // A close request from the widget service is cleared first so it is honored only once, and
        // the screen then closes with RESULT_OK.
        if (WidgetStatusService.isCloseRequested()) {
            WidgetStatusService.setCloseRequested(
                    Boolean.valueOf(false));

            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
