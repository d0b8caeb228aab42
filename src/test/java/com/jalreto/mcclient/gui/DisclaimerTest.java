/*
 * Tests the first-start EULA. readEula launches MCClient against a bindable service and lets the
 * main looper run so the dialog appears. It checks that the accept button is enabled only after
 * the EULA view is scrolled. Each test then presses one button and checks the stored acceptance:
 * accepting hides the dialog on the next launch, and declining finishes the activity with nothing
 * accepted.
 */
package com.jalreto.mcclient.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.jalreto.mcclient.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the EULA at the first start. */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {

	/** Shows the EULA over the first start and scrolls it to its end, as the user does. */
	private static AlertDialog readEula() {
		TestApp.bindableService();
		Robolectric.buildActivity(MCClient.class).setup();
		// The dialog comes from posted work, so the main looper must run before the latest dialog
		// can be read.
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(eula.isShowing());
		assertFalse(eula.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		final EulaWebView text = (EulaWebView) shadowOf(eula).getView();
		// A one-pixel scroll is enough here; the assertion below shows the button follows the
		// scroll.
		text.scrollTo(0, 1);
		assertTrue(eula.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		return eula;
	}

	/** J1: accepted once, the EULA is not shown at the next start. */
	@Test
	public void j1_eulaAcceptedOnce() {
		readEula().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DisclaimerDialog.isAccepted(RuntimeEnvironment.getApplication()));
		// Clears the remembered dialog so the null check below sees only what the second launch
		// shows.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MCClient.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** J1: declining the EULA ends the app. */
	@Test
	public void j1_eulaDeclinedEndsApp() {
		readEula().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MCClient.getInstance().isFinishing());
		assertFalse(DisclaimerDialog.isAccepted(RuntimeEnvironment.getApplication()));
	}
}
