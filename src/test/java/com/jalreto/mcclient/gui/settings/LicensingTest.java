/*
 * Tests the trial and the licence key screen. Before each test the disclaimer is marked as
 * accepted and the client is started through SettingsTest, so the service runs. LicensingSettings
 * is then built on its own each time it is checked. One test enters a wrong key through the
 * dialogs. The other advances the main looper past the trial and checks the stopped service and
 * the screen's summary.
 */
package com.jalreto.mcclient.gui.settings;

import static com.jalreto.mcclient.gui.settings.SettingsTest.click;
import static com.jalreto.mcclient.gui.settings.SettingsTest.latestDialog;
import static com.jalreto.mcclient.gui.settings.SettingsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.jalreto.mcclient.gui.DisclaimerDialog;
import com.jalreto.mcclient.gui.ServiceConnector;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** J16: the trial and the licence activation. */
@RunWith(RobolectricTestRunner.class)
public class LicensingTest {

	@Before
	public void setUp() {
		final Application app = RuntimeEnvironment.getApplication();
		// Must be committed before startClient, so the main screen opens without the disclaimer.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putBoolean(DisclaimerDialog.PREF_KEY, true).commit();
		SettingsTest.startClient();
	}

	private static LicensingSettings openLicensing() {
		return Robolectric.buildActivity(LicensingSettings.class).setup().get();
	}

	/** J16: the trial runs from the start; a wrong key is refused and the trial goes on. */
	@Test
	public void j16_trialRunningAndWrongKeyRefused() {
		final LicensingSettings licensing = openLicensing();
		// A fresh start shows the whole trial of 30 days.
		assertEquals("Trial: 30 days left", licensing.findPreference("expire").getSummary().toString());

		// The first positive press leads to a dialog with a text field, where the key is typed and
		// confirmed.
		click(licensing, "license_key");
		press(AlertDialog.BUTTON_POSITIVE);
		findEditText(latestDialog()).setText("12345");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(licensing.getString(R.string.activation_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused key is still stored, and neither static flag is set.
		assertEquals("12345", licensing.license.getKey());
		assertFalse(SipService.activated);
		assertFalse(SipService.expired);
	}

	/** J16: after 30 days the trial expires, the service stops and the screen says so. */
	@Test
	public void j16_trialExpires() {
		assertTrue(ServiceConnector.getInstance().getService().isRunning());
		// Runs the main looper's scheduled tasks due within 31 days, one day past the trial, so
		// the expiry has taken effect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(31));
		assertTrue(SipService.expired);
		assertTrue(ServiceConnector.getInstance().getService().isLicenseExpired());
		assertFalse(ServiceConnector.getInstance().getService().isRunning());
		// A newly built screen shows the expired text instead of the days left.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.settings_trial_expired),
				openLicensing().findPreference("expire").getSummary().toString());
	}

	private static EditText findEditText(final AlertDialog dialog) {
		// Searches the whole window of the dialog for its text field.
		final android.view.View view = dialog.getWindow().getDecorView();
		return find(view);
	}

	/**
	 * Depth-first in child order; returns the first EditText found, or null when the tree has
	 * none.
	 */
	private static EditText find(final android.view.View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			final android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				final EditText found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
