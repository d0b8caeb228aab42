/*
 * Drives DND from the features tab over HTTPS against a local web server. User 100 is registered
 * there with a feature file whose DND On and DND Off rows carry ids 116 and 117, and the
 * preferences point the feature URL and both DND URLs at that server. The test starts the main
 * screen and waits until the served file has replaced the features. It then clicks each DND row
 * and checks both the app's stored DND flag and the server's record for user 100. Last, it checks
 * that the HTTPS worker thread has ended.
 */
package com.jalreto.mcclient.gui.features;

import static com.jalreto.mcclient.TestApp.await;
import static com.jalreto.mcclient.gui.features.FeaturesTest.click;
import static com.jalreto.mcclient.gui.features.FeaturesTest.openFeaturesTab;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalreto.features.FeatureManager;
import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.gui.DisclaimerDialog;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.SipService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FeatureHandlers;
import standin.WebServer;

/** J30 (J11): DND switched on and off over HTTPS from the features tab. */
@RunWith(RobolectricTestRunner.class)
public class DndHttpsTest {

	/**
	 * Created by the test itself rather than in a setup method; tearDown stops it.
	 */
	private WebServer web;

	@After
	public void tearDown() {
		// The service is reached through a static accessor, so it is destroyed explicitly; the
		// null check covers a test that ended before any service was created.
		if (SipService.getInstance() != null) {
			SipService.getInstance().onDestroy();
		}
		web.stop();
	}

	/** J30: DND On and DND Off of the downloaded feature file reach the web server, whose answer sets the DND state. */
	@Test
	public void j30_dndOnAndOffOverHttps() throws Exception {
		web = new WebServer();
		final FeatureHandlers handlers = new FeatureHandlers(web);
		// The third field of each row is the feature id the test waits on (117 for DND Off), and
		// the seventh is the star code.
		handlers.addUser("100", "secret", "# DTMFLIST\nDND On,1,116,1,0,0,*78,0,,,\nDND Off,2,117,1,0,0,*79,0,,,\n");
		// The user and its file are registered before the server starts listening.
		web.start();
		final Application app = RuntimeEnvironment.getApplication();
		// Written straight into the default preferences, with commit so the values are stored
		// before the activity is built. The certificate check is off for the local HTTPS server,
		// and the disclaimer is marked as accepted.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Sip-Username", "100").putString("Sip-Password", "secret")
				.putString("Certificate-Check", "false").putBoolean(DisclaimerDialog.PREF_KEY, true)
				.putString("Feature-Url", handlers.featureUrl("100")).putString("Options", "dnd feature via https")
				.putString("Dnd-On-Url", handlers.dndUrl("100", "secret", true))
				.putString("Dnd-Off-Url", handlers.dndUrl("100", "secret", false)).commit();
		// Called before the main screen is built, as in every test here that starts MCClient.
		TestApp.bindableService();
		final MCClient client = Robolectric.buildActivity(MCClient.class).setup().get();
		// Only the served file gives DND Off the id 117, so this wait keeps the clicks from
		// reaching the default features.
		assertTrue(await(() -> FeatureManager.findFeatureByName("DND Off").getId() == 117));

		// The tab is reopened for each click, since openFeaturesTab idles the main looper and
		// returns the list as it is at that moment.
		click(openFeaturesTab(client), "DND On");
		// Polled with await because the HTTPS request completes asynchronously; the flag lives in
		// the DNDStatusSettings store.
		assertTrue(await(() -> SettingsStore.getBoolean(app, "DNDStatusSettings", "DND_ENABLED")));
		// The server's own record must agree with the app's flag.
		assertTrue(handlers.isDndOn("100"));
		click(openFeaturesTab(client), "DND Off");
		assertTrue(await(() -> !SettingsStore.getBoolean(app, "DNDStatusSettings", "DND_ENABLED")));
		assertFalse(handlers.isDndOn("100"));
		// The named executor thread must be gone after both requests; while one is alive this poll
		// keeps failing until await gives up.
		assertTrue(await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> "HTTPSFeatureExecutor".equals(t.getName()))));
	}
}
