package com.jalreto.mcclient.gui.settings;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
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
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.StoragePaths;
import com.nordemex.nfonclient.gui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** J14 and J21: the settings screens of the preference xmls, the trace mail. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putBoolean(DisclaimerDialog.PREF_KEY, true).commit();
		SettingsAccessControl.resetAccessState();
	}

	@After
	public void tearDown() {
		if (SipService.getInstance() != null) {
			SipService.getInstance().onDestroy();
		}
	}

	private SettingsScreen openSettings() {
		final com.jalreto.mcclient.gui.MCClient client = SettingsTest.startClient();
		shadowOf(client).clickMenuItem(1);
		return SettingsTest.open(shadowOf(client).getNextStartedActivity(), SettingsScreen.class);
	}

	/** J14: each screen of a preference xml opens from the settings screen, and an edit persists. */
	@Test
	public void j14_everyXmlScreenOpensAndEditPersists() {
		final SettingsScreen settings = openSettings();
		final String[][] screens = { { "network_settings", "Dual-Mode" }, { "handover_settings", "Auto-Handover" },
				{ "lcr_settings", "Lcr-Url" }, { "misc_settings", "Voicemail-Number" },
				{ "amcplus_misc_settings", "Feature-Url" } };
		for (final String[] screen : screens) {
			SettingsTest.click(settings, screen[0]);
			final XmlSettingsActivity opened = SettingsTest.open(shadowOf(settings).getNextStartedActivity(),
					XmlSettingsActivity.class);
			assertNotNull(screen[0], opened.findPreference(screen[1]));
		}
		final XmlSettingsActivity lcr = SettingsTest.open(new Intent(app, XmlSettingsActivity.class)
				.putExtra(XmlSettingsActivity.EXTRA_XML, "lcr_settings"), XmlSettingsActivity.class);
		SettingsTest.click(lcr, "Lcr-Url");
		((EditText) SettingsTest.latestDialog().findViewById(R.id.dialogEditText)).setText("https://lcr.example.net");
		SettingsTest.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://lcr.example.net", AppSettings.getSetting("Lcr-Url"));
	}

	/** J21: the settings screen composes the trace mail with the zipped logs attached. */
	@Test
	public void j21_traceMailComposed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StoragePaths.onStorageStateChanged();
		AppLog.setOutputMode(2);
		AppLog.logInfo("SettingsScreensTest", "an entry");
		final SettingsScreen settings = openSettings();
		SettingsTest.click(settings, "send_trace");
		assertTrue(await(() -> shadowOf(settings).peekNextStartedActivity() != null));
		final Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		final Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(zip.getPath().endsWith("traces.zip"));
		assertTrue(new java.io.File(zip.getPath()).length() > 0);
	}
}
