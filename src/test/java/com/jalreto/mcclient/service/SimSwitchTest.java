/*
 * Checks that a changed SIM card is reported when the service starts. A WebServer with
 * FeatureHandlers records the numbers reported to it. The shadow TelephonyManager supplies a card
 * serial and a line number, while ExtraSettings holds a different serial, so at start the card
 * counts as changed. The test expects one report with the line number, that number stored in
 * SimCardStore for the new serial, and the calling number set to it.
 */
package com.jalreto.mcclient.service;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.gui.settings.SimCardStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.FeatureHandlers;
import standin.WebServer;

/** J13: the report of a changed SIM card. */
@RunWith(RobolectricTestRunner.class)
public class SimSwitchTest {

	private WebServer web;

	private SipService service;

	@After
	public void tearDown() {
		service.onDestroy();
		web.stop();
	}

	/** J13: at start, the number of a new SIM card is reported to the server and stored for the card. */
	@Test
	public void j13_changedSimNumberReported() throws Exception {
		web = new WebServer();
		final FeatureHandlers handlers = new FeatureHandlers(web);
		web.start();
		final Application app = RuntimeEnvironment.getApplication();
		// Granted so the service may read the card serial and the line number.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimSerialNumber("8949020000000000002");
		shadowOf(telephony).setLine1Number("01701234567");
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("SIM-Switch-Active", "true").putString("Certificate-Check", "false")
				.putString("Mts-Host", "127.0.0.1").putString("Mts-Port", String.valueOf(web.getPort()))
				.putString("Mts-Directory", "amc").commit();
		// The stored serial differs from the current card's in its last digit; that difference is
		// the change to be reported.
		SettingsStore.putString(app, "ExtraSettings", "sim", "8949020000000000001");
		service = Robolectric.buildService(SipService.class).create().get();
		((SipServiceStub) service.onBind(new Intent())).start();
		assertTrue(await(() -> !handlers.simNumbers().isEmpty()));
		// A one-element list: the line number was reported exactly once.
		assertEquals(Collections.singletonList("01701234567"), handlers.simNumbers());
		assertEquals("01701234567", new SimCardStore(app).findPhoneNumber("8949020000000000002"));
		// The calling number may change after the report arrives, hence a separate wait.
		assertTrue(await(() -> "01701234567".equals(AppSettings.getCallingNumber())));
	}
}
