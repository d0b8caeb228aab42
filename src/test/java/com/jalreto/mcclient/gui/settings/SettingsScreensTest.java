/*
 * Tests that the screens built from preference XMLs open and save edits, that each log output
 * choice sends entries where its label says, and that the trace mail zips the logs. setUp marks
 * the disclaimer as accepted and resets SettingsAccessControl, so hidden settings start hidden.
 * openSettings starts the main client with a bound service, and tearDown destroys any such
 * service. The tests reuse the SettingsTest helpers to click preferences, press dialog buttons and
 * open the activities that were started.
 */
package com.jalreto.mcclient.gui.settings;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.DisclaimerDialog;
import com.jalreto.mcclient.gui.aastra.AastraSettingsScreen;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.StoragePaths;
import com.nordemex.nfonclient.gui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/** J14 and J21: the settings screens of the preference xmls, the trace mail. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putBoolean(DisclaimerDialog.PREF_KEY, true).commit();
		// Access granted by the About screen in one test would otherwise carry over, because
		// resetAccessState is static.
		SettingsAccessControl.resetAccessState();
	}

	@After
	public void tearDown() {
		// Only some tests start the client and its service, so the instance may be null.
		if (SipService.getInstance() != null) {
			SipService.getInstance().onDestroy();
		}
	}

	private SettingsScreen openSettings() {
		final com.jalreto.mcclient.gui.MCClient client = SettingsTest.startClient();
		// Menu item 1 starts SettingsScreen. open asserts that the recorded intent names that
		// class before building it.
		shadowOf(client).clickMenuItem(1);
		return SettingsTest.open(shadowOf(client).getNextStartedActivity(), SettingsScreen.class);
	}

	/** J14: each screen of a preference xml opens from the settings screen, and an edit persists. */
	@Test
	public void j14_everyXmlScreenOpensAndEditPersists() {
		final SettingsScreen settings = openSettings();
		// Each pair holds a key on the settings screen and a key that must exist on the XML screen
		// that key opens.
		final String[][] screens = { { "network_settings", "Dual-Mode" }, { "handover_settings", "Auto-Handover" },
				{ "lcr_settings", "Lcr-Url" }, { "misc_settings", "Voicemail-Number" },
				{ "amcplus_misc_settings", "Feature-Url" } };
		for (final String[] screen : screens) {
			SettingsTest.click(settings, screen[0]);
			// getNextStartedActivity consumes the intent, so each loop round sees only the
			// activity its own click started.
			final XmlSettingsActivity opened = SettingsTest.open(shadowOf(settings).getNextStartedActivity(),
					XmlSettingsActivity.class);
			assertNotNull(screen[0], opened.findPreference(screen[1]));
		}
		// A fresh LCR screen is built from an intent that names its XML through EXTRA_XML.
		final XmlSettingsActivity lcr = SettingsTest.open(new Intent(app, XmlSettingsActivity.class)
				.putExtra(XmlSettingsActivity.EXTRA_XML, "lcr_settings"), XmlSettingsActivity.class);
		SettingsTest.click(lcr, "Lcr-Url");
		((EditText) SettingsTest.latestDialog().findViewById(R.id.dialogEditText)).setText("https://lcr.example.net");
		SettingsTest.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://lcr.example.net", AppSettings.getSetting("Lcr-Url"));
	}

	/** J21: each log output choice of the service settings does what its label says. */
	@Test
	public void j21_logOutputChoicesDoWhatTheySay() throws Exception {
		// Storage is reported as mounted and StoragePaths is told of it, so AppLog has a log file
		// to write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StoragePaths.onStorageStateChanged();
		final AastraSettingsScreen screen = Robolectric.buildActivity(AastraSettingsScreen.class).setup().get();
		final String[] entries = { "system only", "file and system" };
		// Items 1 and 2 of the list are the system-only and the file-and-system choices. The index
		// clicked is the value getLogOutputMode must return.
		for (int item = 1; item <= 2; item++) {
			SettingsTest.click(screen, "log_output");
			assertEquals(item == 1 ? "System log" : "File and system log",
					shadowOf(SettingsTest.latestDialog()).getItems()[item].toString());
			shadowOf(SettingsTest.latestDialog()).clickOnItem(item);
			assertEquals(item, AppSettings.getLogOutputMode());
			// Each round logs one entry naming its choice. Both choices write to the system log,
			// so round n finds its entry at position n-1 of the tag's logs.
			AppLog.logInfo("SettingsScreensTest", entries[item - 1]);
			assertEquals(entries[item - 1], ShadowLog.getLogsForTag("SettingsScreensTest").get(item - 1).msg);
		}
		// Only the second entry may be in the file, since mode 1 wrote nothing there.
		final String log = new String(Files.readAllBytes(AppLog.getLogFile().toPath()), "UTF-8");
		assertFalse(log.contains("system only"));
		assertTrue(log.contains("file and system"));
	}

	/** J21: "Debug-Log" switched on opens the simple log; the trace mail attaches it with the client log. */
	@Test
	public void j21_traceMailComposed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StoragePaths.onStorageStateChanged();
		// Mode 2 writes to the file as well, so the entry gives the client log file content to
		// attach.
		AppLog.setOutputMode(2);
		AppLog.logInfo("SettingsScreensTest", "an entry");
		final SettingsScreen settings = openSettings();
		final AboutInfo about = Robolectric.buildActivity(AboutInfo.class).setup().get();
		// Five clicks on the first About item grant access to the hidden settings, which puts
		// Debug-Log on the SIP screen.
		for (int i = 0; i < 5; i++) {
			shadowOf(about.getListView()).performItemClick(0);
		}
		final SipSettingsActivity sip = Robolectric.buildActivity(SipSettingsActivity.class).setup().get();
		SettingsTest.click(sip, "Debug-Log");
		// Item 0 of the Debug-Log choice switches it on, and the positive button saves that
		// choice.
		shadowOf(SettingsTest.latestDialog()).clickOnItem(0);
		SettingsTest.press(AlertDialog.BUTTON_POSITIVE);
		SettingsTest.click(settings, "send_trace");
		// The mail intent is started asynchronously, so peek polls for it without consuming it,
		// and get then takes it.
		assertTrue(await(() -> shadowOf(settings).peekNextStartedActivity() != null));
		final Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		final Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(zip.getPath().endsWith("traces.zip"));
		// The zip must hold the simple log that Debug-Log opened and the client log, under the
		// file name buildLogPath gives. try-with-resources closes the zip even when an assert
		// fails.
		try (ZipFile zipped = new ZipFile(zip.getPath())) {
			assertNotNull(zipped.getEntry("simple_log.txt"));
			assertNotNull(zipped.getEntry(new File(AppLog.buildLogPath()).getName()));
		}
	}
}
