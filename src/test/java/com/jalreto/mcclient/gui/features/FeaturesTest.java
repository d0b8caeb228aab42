package com.jalreto.mcclient.gui.features;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.jalreto.features.FeatureManager;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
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

	static final String FEATURE_FILE = "# DTMFLIST\nPickup,1,300,1,0,0,*88,0,,,\n";

	private final Pbx pbx = new Pbx();

	private WebServer web;

	private FeatureHandlers handlers;

	@Before
	public void setUp() throws Exception {
		web = new WebServer();
		handlers = new FeatureHandlers(web);
		handlers.addUser("100", "secret", FEATURE_FILE);
		web.start();
		pbx.addUser("100", "secret");
		pbx.start(0, 0, 0);
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Registrar-Host", "127.0.0.1").putString("Registrar-Port", String.valueOf(pbx.getUdpPort()))
				.putString("Sip-Username", "100").putString("Sip-Password", "secret").putString("Transport", "UDP")
				.putString("Certificate-Check", "false").putBoolean(DisclaimerDialog.PREF_KEY, true).commit();
	}

	@After
	public void tearDown() {
		if (SipService.getInstance() != null) {
			SipService.getInstance().onDestroy();
		}
		web.stop();
		pbx.stop();
	}

	/** Creates the service as Android does when it is bound, and hands its binder on. */
	static SipService bindableService() {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent intent = new Intent(app, SipService.class);
		final SipService service = Robolectric.buildService(SipService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, SipService.class), service.onBind(intent));
		return service;
	}


	/** Opens the features tab of the main screen and returns its list. */
	static ListView openFeaturesTab(final MCClient client) {
		final ActionBar bar = client.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			if ("features".equals(bar.getTabAt(i).getTag())) {
				bar.selectTab(bar.getTabAt(i));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return ((FeaturesMenuFragment) client.getSupportFragmentManager().findFragmentById(R.id.tab_content))
				.getListView();
	}

	/** Clicks the row of the list showing the text. */
	static void click(final ListView list, final String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(text + " not in the features menu");
	}

	/**
	 * J11: the default feature file is loaded at start; the one of "Feature-Url" is downloaded,
	 * the server's digest challenge answered, and replaces it.
	 */
	@Test
	public void j11_featureFileDownloadedAndLoaded() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Feature-Url", handlers.featureUrl("100")).commit();
		final SipService service = Robolectric.buildService(SipService.class).create().get();
		assertEquals(116, FeatureManager.findFeatureByName("DND On").getId());
		((SipServiceStub) service.onBind(new Intent())).start();
		assertTrue(await(() -> FeatureManager.findFeatureByName("Pickup").getId() == 300));
		assertEquals(-1, FeatureManager.findFeatureByName("DND On").getId());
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
		assertTrue(await(() -> ShadowToast.showedToast("Feature file: download failed (-1): 401 Unauthorized")));
		assertEquals(116, FeatureManager.findFeatureByName("DND On").getId());
	}

	/** J11: a feature of the custom feature file chosen in the features tab dials its code to the PBX. */
	@Test
	public void j11_menuFeatureDialsItsCode() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Customized-Feature", "true").commit();
		try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "feature_c.txt"))) {
			out.write(FEATURE_FILE);
		}
		bindableService();
		final MCClient client = Robolectric.buildActivity(MCClient.class).setup().get();
		assertTrue(await(() -> SipService.isRegistered()));
		click(openFeaturesTab(client), "Pickup");
		final List<SipMessage> invites = pbx.awaitRequests("INVITE", 1, 5000);
		assertTrue(invites.get(0).toString(), invites.get(0).toString().startsWith("INVITE sip:*88@127.0.0.1"));
	}
}
