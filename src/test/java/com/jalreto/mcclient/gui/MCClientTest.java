/*
 * Tests the launcher start. With the EULA already accepted and a bindable SipService, the
 * package's launch intent builds MCClient. MCClient must start and bind SipService and show five
 * tabs in a fixed order. The test then switches to the web tab through onNewIntent and checks the
 * web view and the action bar subtitle. tearDown destroys any SipService left running, so the next
 * test starts without one.
 */
package com.jalreto.mcclient.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.actionbarsherlock.app.ActionBar;
import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.SipServiceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MCClientTest {

	@After
	public void tearDown() {
		if (SipService.getInstance() != null) {
			SipService.getInstance().onDestroy();
		}
	}

	/** J1: the launcher starts and binds SipService, which starts, and shows its tabs. */
	@Test
	public void j1_launcherStartsAndBindsServiceAndShowsTabs() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// The web tab gets a URL, and the EULA key keeps its dialog from showing.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Blustar-Web-Url", "http://127.0.0.1:1/")
				.putBoolean(DisclaimerDialog.PREF_KEY, true).commit();
		TestApp.bindableService();
		// Checks that MCClient is the launcher activity, then builds it from that same intent.
		final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MCClient.class.getName(), launch.getComponent().getClassName());

		final MCClient client = Robolectric.buildActivity(MCClient.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		final java.util.List<String> started = new java.util.ArrayList<String>();
		// Drains the queue of started services: each call removes one intent, so the loop ends
		// when the queue is empty.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			started.add(i.getComponent().getClassName());
		}
		assertTrue(started.contains(SipService.class.getName()));
		final SipServiceStub bound = ServiceConnector.getInstance().getService();
		assertNotNull(bound);
		assertTrue(bound.isRunning());
		assertSame(client, MCClient.getInstance());
		final ActionBar bar = client.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		// Tags in display order; the loop compares index by index, so inserting a tab shifts every
		// later one.
		final String[] tabs = { "dial", "history", "favorites", "features", "web" };
		assertEquals(tabs.length, bar.getTabCount());
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(tabs[i], bar.getTabAt(i).getTag());
		}
		client.onNewIntent(new Intent(app, MCClient.class).putExtra(MCClient.EXTRA_TAB_NAME, "web"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(client.findViewById(com.nordemex.nfonclient.gui.R.id.blustar_webview));
		// The subtitle is asserted only after the tab switch and the looper run.
		assertEquals("Started", bar.getSubtitle());
	}
}
