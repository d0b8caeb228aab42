/*
 * Tests the feature file and the features menu against a local web server serving user 100's file
 * and a local PBX that records SIP requests. setUp writes the registrar, credentials, UDP
 * transport and certificate check into the default preferences. Each test adds its own keys before
 * it starts the service or the main screen. The static helpers openFeaturesTab and click are
 * shared with DndHttpsTest. Results are checked either through ids in FeatureManager or through
 * the INVITE the PBX receives.
 */
package com.jalreto.mcclient.gui.features;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.jalreto.features.FeatureManager;
import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.DisclaimerDialog;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.SipServiceStub;
import com.nordemex.nfonclient.gui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.FeatureHandlers;
import standin.Pbx;
import standin.SipMessage;
import standin.WebServer;

/** J11: the feature file and the features menu. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {

	/**
	 * A single feature, Pickup, with id 300 and star code *88; the tests expect id 300 after a
	 * download and an INVITE to sip:*88 after a click.
	 */
	static final String FEATURE_FILE = "# DTMFLIST\nPickup,1,300,1,0,0,*88,0,,,\n";

	private final Pbx pbx = new Pbx();

	private WebServer web;

	private FeatureHandlers handlers;

	/**
	 * Kept so tearDown can destroy the main screen; it stays null in tests that never call
	 * startMain.
	 */
	private ActivityController<MCClient> main;

	@Before
	public void setUp() throws Exception {
		// The menu reads the feature list anew, as in a new process.
		FeatureManager.featuresLoaded = true;
		web = new WebServer();
		handlers = new FeatureHandlers(web);
		handlers.addUser("100", "secret", FEATURE_FILE);
		web.start();
		pbx.addUser("100", "secret");
		pbx.start(0, 0, 0);
		final Application app = RuntimeEnvironment.getApplication();
		// The PBX's UDP port is read only after start, so the registrar points at the port it
		// actually listens on.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Registrar-Host", "127.0.0.1").putString("Registrar-Port", String.valueOf(pbx.getUdpPort()))
				.putString("Sip-Username", "100").putString("Sip-Password", "secret").putString("Transport", "UDP")
				.putString("Certificate-Check", "false").putBoolean(DisclaimerDialog.PREF_KEY, true).commit();
	}

	@After
	public void tearDown() {
		// Only tests that went through startMain have a controller to destroy; the service and
		// both servers are stopped in every case.
		if (main != null) {
			main.destroy();
		}
		if (SipService.getInstance() != null) {
			SipService.getInstance().onDestroy();
		}
		web.stop();
		pbx.stop();
	}

	/** Starts the main screen, which ends with the test. */
	private MCClient startMain() {
		main = Robolectric.buildActivity(MCClient.class).setup();
		return main.get();
	}

	/** Opens the features tab of the main screen and returns its list. */
	static ListView openFeaturesTab(final MCClient client) {
		// Tabs are found by their tag, not their position; if no tab is tagged "features", nothing
		// is selected and the cast below gets whatever fragment fills tab_content.
		final ActionBar bar = client.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			if ("features".equals(bar.getTabAt(i).getTag())) {
				bar.selectTab(bar.getTabAt(i));
			}
		}
		// Selecting a tab posts its fragment transaction, and idling the main looper runs it so
		// the fragment is in tab_content before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return ((FeaturesMenuFragment) client.getSupportFragmentManager().findFragmentById(R.id.tab_content))
				.getListView();
	}

	/** Clicks the row of the list showing the text. */
	static void click(final ListView list, final String text) {
		// Rows are matched with equals on the adapter item itself, so the items must be the plain
		// titles; only the first matching row is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		// Fails with the missing title rather than silently clicking nothing.
		throw new AssertionError(text + " not in the features menu");
	}

	/** Clicks the sub-menu's entry in the features tab and returns the screen it opens. */
	private static FeaturesMenuActivity openSubMenu(final MCClient client, final String text) {
		click(openFeaturesTab(client), text);
		// Robolectric records started activities instead of launching them, so the recorded intent
		// is taken and its activity built by hand.
		final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FeaturesMenuActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FeaturesMenuActivity.class, intent).setup().get();
	}

	/** Returns the titles of the entries of the screen. */
	private static List<String> titles(final PreferenceScreen screen) {
		// Keeps the screen's order, so callers can compare against an ordered list.
		final List<String> titles = new ArrayList<String>();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			titles.add(screen.getPreference(i).getTitle().toString());
		}
		return titles;
	}

	/**
	 * J11: the default feature file is loaded at start; the one of "Feature-Url" is downloaded,
	 * the server's digest challenge answered, and replaces it, with the Status feature it lacks.
	 */
	@Test
	public void j11_featureFileDownloadedAndLoaded() throws Exception {
		// Only this test sets Feature-Url, so only here is a file downloaded.
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Feature-Url", handlers.featureUrl("100")).commit();
		// The service is created but not started; at this point the default features are loaded,
		// which have DND On with id 116.
		final SipService service = Robolectric.buildService(SipService.class).create().get();
		assertEquals(116, FeatureManager.findFeatureByName("DND On").getId());
		((SipServiceStub) service.onBind(new Intent())).start();
		// Starting through the bound stub begins the download, and Pickup's id 300 shows that the
		// served file has been loaded.
		assertTrue(await(() -> FeatureManager.findFeatureByName("Pickup").getId() == 300));
		// A name that is absent gives id -1, so the default DND On is gone, while Status (109) is
		// kept although the served file lacks it.
		assertEquals(-1, FeatureManager.findFeatureByName("DND On").getId());
		assertEquals(109, FeatureManager.findFeatureByName("Status").getId());
		// Two GETs of the same path: the server first answers with the digest challenge, and the
		// second request carries the answer.
		assertEquals(2, Collections.frequency(web.requests(), "GET /features/100"));
	}

	/** J11: with a wrong password the feature file is refused; the app reports it and keeps the default features. */
	@Test
	public void j11_wrongPasswordRefused() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Feature-Url", handlers.featureUrl("100")).putString("Sip-Password", "wrong").commit();
		final SipService service = Robolectric.buildService(SipService.class).create().get();
		((SipServiceStub) service.onBind(new Intent())).start();
		// The toast carries the failure code -1 and the server's status line; the default DND On
		// with id 116 stays loaded.
		assertTrue(await(() -> ShadowToast.showedToast("Feature file: download failed (-1): 401 Unauthorized")));
		assertEquals(116, FeatureManager.findFeatureByName("DND On").getId());
	}

	/** J11: a feature of the custom feature file chosen in the features tab dials its code to the PBX. */
	@Test
	public void j11_menuFeatureDialsItsCode() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// The custom feature file is switched on and written to feature_c.txt in the app's files
		// directory before the main screen starts, so the menu holds Pickup.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Customized-Feature", "true").commit();
		try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "feature_c.txt"))) {
			out.write(FEATURE_FILE);
		}
		TestApp.bindableService();
		final MCClient client = startMain();
		// Clicking dials through the service, so registration at the PBX must be complete first.
		assertTrue(await(() -> SipService.isRegistered()));
		click(openFeaturesTab(client), "Pickup");
		// Waits up to 5000 ms for one INVITE, whose request line must dial the feature code at the
		// PBX's address.
		final List<SipMessage> invites = pbx.awaitRequests("INVITE", 1, 5000);
		assertTrue(invites.get(0).toString(), invites.get(0).toString().startsWith("INVITE sip:*88@127.0.0.1"));
	}

	/** J11: a sub-menu of the default feature file shows its own features, not the top menu. */
	@Test
	public void j11_subMenuShowsItsOwnItems() throws Exception {
		TestApp.bindableService();
		final MCClient client = startMain();
		// No Feature-Url is set here, so the default feature file supplies the "Call Forwarding"
		// sub-menu.
		final FeaturesMenuActivity menu = openSubMenu(client, "Call Forwarding");
		assertEquals(Arrays.asList("Forward To Number", "Forward Off"), titles(menu.getPreferenceScreen()));
	}

	/** J11: the number typed for "Forward To Number" is dialled in the feature's code; an empty entry dials nothing. */
	@Test
	public void j11_numberTypedForFeatureDialsItsCode() throws Exception {
		TestApp.bindableService();
		final MCClient client = startMain();
		assertTrue(await(() -> SipService.isRegistered()));
		final FeaturesMenuActivity menu = openSubMenu(client, "Call Forwarding");
		final Preference entry = menu.getPreferenceScreen().getPreference(0);
		// Clicking the first entry, "Forward To Number", starts the dial pad through an intent
		// that is then built by hand.
		menu.onPreferenceTreeClick(menu.getPreferenceScreen(), entry);
		final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final DialtactsActivity dialpad = Robolectric.buildActivity(DialtactsActivity.class, intent).setup().get();
		assertEquals("Forward To Number", dialpad.getSupportActionBar().getTitle());
		final View view = dialpad.getSupportFragmentManager().findFragmentById(R.id.tab_content).getView();
		// Dialling with no digits must do nothing, so the dial pad stays open.
		view.findViewById(R.id.dialButton).performClick();
		assertFalse(dialpad.isFinishing());
		((EditText) view.findViewById(R.id.digits)).setText("4711");
		view.findViewById(R.id.dialButton).performClick();
		final List<SipMessage> invites = pbx.awaitRequests("INVITE", 1, 5000);
		// The typed 4711 follows the feature's code, giving *214711 at the PBX address.
		assertTrue(invites.get(0).toString(), invites.get(0).toString().startsWith("INVITE sip:*214711@127.0.0.1"));
	}

	/** J11: DND On and DND Off of the default file are in the menu when the service starts before the main screen. */
	@Test
	public void j11_dndShownWhenServiceStartsFirst() throws Exception {
		TestApp.bindableService();
		final MCClient client = startMain();
		final ListView list = openFeaturesTab(client);
		// Every adapter item is collected, so a failure message shows the whole menu.
		final List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i));
		}
		assertTrue(items.toString(), items.contains("DND On") && items.contains("DND Off"));
	}

	/** J11: the "SIM Switch" entry reports the SIM card's number to the server. */
	@Test
	public void j11_simSwitchEntryReportsSimNumber() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// The phone-state permission lets the app read the SIM data; the serial and the line
		// number are set on the TelephonyManager shadow.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimSerialNumber("8949020000000000001");
		shadowOf(telephony).setLine1Number("01701234567");
		// The SIM number goes to the local web server, whose port is given as Mts-Port with the
		// directory amc.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("SIM-Switch-Active", "true").putString("Mts-Host", "127.0.0.1")
				.putString("Mts-Port", String.valueOf(web.getPort())).putString("Mts-Directory", "amc").commit();
		TestApp.bindableService();
		final MCClient client = startMain();
		assertTrue(await(() -> SipService.isRegistered()));
		// Nothing has been reported before the click, so the number checked below comes from the
		// menu entry.
		assertTrue(handlers.simNumbers().isEmpty());
		click(openFeaturesTab(client), "SIM Switch");
		assertTrue(await(() -> !handlers.simNumbers().isEmpty()));
		// The server receives the line number, not the SIM serial.
		assertEquals(Collections.singletonList("01701234567"), handlers.simNumbers());
	}
}
