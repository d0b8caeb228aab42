/*
 * Tests the settings screens, their edit and choice dialogs, the hidden settings behind access
 * control, their removal at the next start, and the factory reset. It also provides the static
 * helpers that the other settings tests import. The helpers act the way a user would: click taps a
 * preference found by key, press clicks a button of the latest dialog, open builds the activity an
 * intent names, and startClient binds a service and starts MCClient. click and press idle the main
 * looper afterwards, so new dialogs and saved values are in place before the caller checks them.
 * startClient keeps its service in a static field that tearDown destroys.
 */
package com.jalreto.mcclient.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.gui.DisclaimerDialog;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14: the settings screens, their dialogs, access control and the factory reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The service started for the client, destroyed after the test. */
	private static SipService service;

	@After
	public void tearDown() {
		// The field is nulled after destroying, so a later test cannot destroy the same service a
		// second time.
		if (service != null) {
			service.onDestroy();
			service = null;
		}
	}

	private Application app;

	@Before
	public void setUp() {
		// Cleared so that tearDown acts only on a service this test started.
		service = null;
		app = RuntimeEnvironment.getApplication();
		prefs().edit().putBoolean(DisclaimerDialog.PREF_KEY, true).commit();
		// Granted access lives in static state, so it is reset to start each test with hidden
		// settings hidden.
		SettingsAccessControl.resetAccessState();
	}

	private android.content.SharedPreferences prefs() {
		return app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
	}

	/** Starts the activity the intent names, as Android would. */
	static <T extends android.app.Activity> T open(final Intent intent, final Class<T> type) {
		// Fails at once if the intent names a different activity, rather than building the wrong
		// screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the intent hands its extras to the activity, as a real start would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the preference of a settings screen, as a tap on it does. */
	static void click(final PreferenceActivity screen, final String key) {
		// Only the top-level preferences of the root screen are searched. A missing key clicks
		// nothing, and a key found at several positions is clicked at each of them.
		final PreferenceScreen root = screen.getPreferenceScreen();
		for (int i = 0; i < root.getPreferenceCount(); i++) {
			if (key.equals(root.getPreference(i).getKey())) {
				root.onItemClick(null, null, i, 0);
			}
		}
		// Idling runs the work the click posted, such as showing a dialog or starting an activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog latestDialog() {
		// getLatestDialog can return any dialog. The cast throws ClassCastException if the latest
		// dialog is not an AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void press(final int button) {
		latestDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the main screen with the service bound to it, as Android does. */
	static MCClient startClient() {
		// The prepared service is kept in the static field, so tearDown can destroy it even when
		// another test class called this.
		service = TestApp.bindableService();
		final MCClient client = Robolectric.buildActivity(MCClient.class).setup().get();
		// Idling lets the bind and the startup work the activity posted finish before the client
		// is used.
		shadowOf(Looper.getMainLooper()).idle();
		return client;
	}

	private SettingsScreen openSettingsFromMenu() {
		final MCClient client = startClient();
		shadowOf(client).clickMenuItem(1);
		return open(shadowOf(client).getNextStartedActivity(), SettingsScreen.class);
	}

	/** J14: the menu opens the settings, the SIP screen edits the account and a choice. */
	@Test
	public void j14_settingsScreenOpensFromMenuAndEditPersists() {
		final SettingsScreen settings = openSettingsFromMenu();
		click(settings, "sip_settings");
		final SipSettingsActivity sip = open(shadowOf(settings).getNextStartedActivity(), SipSettingsActivity.class);

		click(sip, "Registrar-Host");
		((EditText) latestDialog().findViewById(R.id.dialogEditText)).setText("pbx.example.net");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("pbx.example.net", AppSettings.getRegistrar());
		// The summary check shows that the screen displays the new value, not only that the store
		// holds it.
		assertEquals("pbx.example.net", sip.findPreference("Registrar-Host").getSummary());

		click(sip, "Transport");
		// Item 2 of the transport list is TLS. clickOnItem selects it, and the positive button
		// saves it.
		shadowOf(latestDialog()).clickOnItem(2);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("TLS", AppSettings.getTransport());
	}

	/** J14: hidden settings stay off the screens until the About screen grants access. */
	@Test
	public void j14_hiddenSettingsShownOnlyAfterAccessGranted() {
		// Before access is granted, the SIP screen leaves Ota-Url out.
		assertNull(Robolectric.buildActivity(SipSettingsActivity.class).setup().get().findPreference("Ota-Url"));
		final AboutInfo about = Robolectric.buildActivity(AboutInfo.class).setup().get();
		final ListView list = about.getListView();
		// A new SIP screen is built below, because the first one was built before access was
		// granted.
		for (int i = 0; i < 5; i++) {
			shadowOf(list).performItemClick(0);
		}
		assertNotNull(Robolectric.buildActivity(SipSettingsActivity.class).setup().get().findPreference("Ota-Url"));
	}

	/** J14: a hidden setting edited with full access keeps its value while access lasts, and has its default at the next start. */
	@Test
	public void j14_nextStartRestoresHiddenSettings() {
		final AboutInfo about = Robolectric.buildActivity(AboutInfo.class).setup().get();
		for (int i = 0; i < 5; i++) {
			shadowOf(about.getListView()).performItemClick(0);
		}
		// Debug-Log is written directly, as an edit made with full access would be.
		prefs().edit().putString("Debug-Log", "true").commit();
		startClient();
		// With access still granted, starting the client keeps the value.
		assertEquals("true", prefs().getString("Debug-Log", null));
		// A new run of the app: the granted access lives in memory only.
		service.onDestroy();
		SettingsAccessControl.resetAccessState();
		startClient();
		// After the restart without access, the hidden setting has been removed, so the read
		// returns its null default, and no further reset is pending.
		assertNull(prefs().getString("Debug-Log", null));
		assertFalse(SettingsStore.isResetRequired(app));
	}

	/** J14: the factory reset deletes the client settings. */
	@Test
	public void j14_factoryResetClearsSettings() {
		// A user name is stored first, so the reset has something to delete. Afterwards
		// getUsername returns the empty string.
		prefs().edit().putString("Sip-Username", "100").commit();
		final SettingsScreen settings = openSettingsFromMenu();
		click(settings, "factory_reset");
		// The reset asks for confirmation, and the positive button carries it out.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", AppSettings.getUsername());
	}
}
