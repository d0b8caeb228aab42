/*
 * Tests that the over-the-air download on the settings screen fetches an account configuration
 * from a local web server and applies it. setUp starts the server, registers two accounts with
 * ProvisioningHandlers, and writes the preferences before the SettingsScreen activity is built, so
 * the screen finds the Redirect-Url already set. Each test stores a calling number, clicks the
 * ota_download preference and then drives the dialogs. The result arrives asynchronously, so the
 * tests poll AppSettings or the latest dialog with await.
 */
package com.jalreto.mcclient.gui.settings;

import static com.jalreto.mcclient.TestApp.await;
import static com.jalreto.mcclient.gui.settings.SettingsTest.click;
import static com.jalreto.mcclient.gui.settings.SettingsTest.latestDialog;
import static com.jalreto.mcclient.gui.settings.SettingsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.DisclaimerDialog;
import com.nordemex.nfonclient.gui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import standin.ProvisioningHandlers;
import standin.WebServer;

/** J15: provisioning through the stand-in redirect and configuration servers. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {

	private WebServer web;

	private ProvisioningHandlers provisioning;

	private SettingsScreen settings;

	@Before
	public void setUp() throws Exception {
		web = new WebServer();
		// The handlers are bound to this server, so redirectUrl and the configuration URLs handed
		// out point back at it.
		provisioning = new ProvisioningHandlers(web);
		web.start();
		// The first account has no PIN, and its configuration sets both registrar and user name.
		// The second account needs a PIN, and its configuration sets only the user name.
		provisioning.addAccount("+4930111", "alice", null, "Registrar-Host=127.0.0.1\nSip-Username=alice\n");
		provisioning.addAccount("+4930222", "bob", "1234", "Sip-Username=bob\n");
		final Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the disclaimer flag, the disabled certificate check and
		// the redirect URL are stored before the activity below reads them.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putBoolean(DisclaimerDialog.PREF_KEY, true).putString("Certificate-Check", "false")
				.putString("Redirect-Url", provisioning.redirectUrl()).commit();
		// setup runs create, start and resume, so the preference screen exists before click looks
		// up its keys.
		settings = Robolectric.buildActivity(SettingsScreen.class).setup().get();
	}

	@After
	public void tearDown() {
		// Every test builds a new server in setUp, so each one is stopped here.
		web.stop();
	}

	/**
	 * Stores the number under Calling-Number, the key the accounts in setUp are matched by. A
	 * number that was not added takes the failure path.
	 */
	private static void setCallingNumber(final String number) {
		final Application app = RuntimeEnvironment.getApplication();
		SettingsStore.saveValue(app, "Calling-Number", number);
	}


	/**
	 * True only while the latest alert dialog is still showing and its message contains the text.
	 * Null is checked for both the dialog and its message, because await calls this before any
	 * dialog exists.
	 */
	private static boolean dialogShown(final String text) {
		final ShadowAlertDialog latest = ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		return latest != null && latest.getMessage() != null && latest.getMessage().toString().contains(text)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
	}

	/** J15: redirect server → configuration URL → configuration downloaded and applied. */
	@Test
	public void j15_redirectThenConfigDownloadedAndApplied() throws Exception {
		setCallingNumber("+4930111");
		click(settings, "ota_download");
		// The other two values are read only once the user name has arrived. The config URL shows
		// that the redirect answer pointed at the server's /config path for this account.
		assertTrue(await(() -> "alice".equals(AppSettings.getUsername())));
		assertEquals("127.0.0.1", AppSettings.getRegistrar());
		assertEquals(web.url() + "/config/alice", AppSettings.getConfigUrl());
	}

	/** J15: a wrong PIN is reported and asked again; the right one gets the configuration. */
	@Test
	public void j15_wrongPinAskedAgainThenRightPinApplies() throws Exception {
		setCallingNumber("+4930222");
		click(settings, "ota_download");
		// The PIN prompt's input is the view with id redir_server_dlg_phonenr_field, so its
		// presence shows that the prompt is up.
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.redir_server_dlg_phonenr_field) != null));
		((EditText) latestDialog().findViewById(R.id.redir_server_dlg_phonenr_field)).setText("9999");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(await(() -> dialogShown("Wrong Pin")));
		// The negative button of the error dialog leads back to a PIN prompt, which the next line
		// finds as the latest dialog.
		press(AlertDialog.BUTTON_NEGATIVE);
		final EditText pin = (EditText) latestDialog().findViewById(R.id.redir_server_dlg_phonenr_field);
		pin.setText("1234");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(await(() -> "bob".equals(AppSettings.getUsername())));
	}

	/** J15: an unknown client gets the failure dialog, whose manual setup stores the account. */
	@Test
	public void j15_notFoundOffersManualSetup() throws Exception {
		// This number was never added in setUp, so the download fails.
		setCallingNumber("+4930999");
		click(settings, "ota_download");
		assertTrue(await(() -> dialogShown(settings.getString(R.string.ota_download_failed))));
		// The failure dialog's negative button opens the manual setup dialog.
		press(AlertDialog.BUTTON_NEGATIVE);
		final AlertDialog manual = latestDialog();
		((EditText) manual.findViewById(R.id.ota_url_manual_registrar)).setText("10.0.0.1");
		((EditText) manual.findViewById(R.id.ota_url_manual_port)).setText("5061");
		((EditText) manual.findViewById(R.id.ota_url_manual_username)).setText("carol");
		((EditText) manual.findViewById(R.id.ota_url_manual_password)).setText("pw");
		press(AlertDialog.BUTTON_POSITIVE);
		// No await is needed, because press idles the main looper and the values are stored by
		// then. The port typed as text comes back from getRegistrarPort as the int 5061.
		assertEquals("10.0.0.1", AppSettings.getRegistrar());
		assertEquals(5061, AppSettings.getRegistrarPort());
		assertEquals("carol", AppSettings.getUsername());
	}
}
