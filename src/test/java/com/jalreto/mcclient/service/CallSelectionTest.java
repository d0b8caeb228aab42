/*
 * Tests that each entry of the call selector dialog, which SipService opens for a dialled number,
 * takes its own route. The entries are a direct SIP INVITE, a call-through that sends the number
 * to the PBX and then starts a phone call to the Moc-Number, and a callback requested from the web
 * server. setUp starts a local PBX and web server that both know user 100, writes the
 * registration, call-through and HTTPS settings, and starts the service. It then waits until
 * registration completes, so every test begins registered. The local await idles the main looper
 * between polls, because results arrive from other threads.
 */
package com.jalreto.mcclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.FeatureHandlers;
import standin.Pbx;
import standin.WebServer;

/** J3: the call-type choice offered for a dialled number; each choice goes its own way. */
@RunWith(RobolectricTestRunner.class)
public class CallSelectionTest {

	private final Pbx pbx = new Pbx();

	private WebServer web;

	private FeatureHandlers handlers;

	private SipService service;

	private Application app;

	@Before
	public void setUp() throws Exception {
		pbx.addUser("100", "secret");
		// The listening port is read back with getUdpPort below, so nothing depends on a fixed
		// port.
		pbx.start(0, 0, 0);
		web = new WebServer();
		handlers = new FeatureHandlers(web);
		// The web server knows the same user, so its callback requests carry the number 100.
		handlers.addUser("100", "secret", "");
		web.start();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Registrar-Host", "127.0.0.1").putString("Registrar-Port", String.valueOf(pbx.getUdpPort()))
				.putString("Sip-Username", "100").putString("Sip-Password", "secret").putString("Transport", "UDP")
				.putString("Moc-Number", "0800123").putString("Callreverse-Enabled", "true")
				.putString("Https-Port", String.valueOf(web.getPort())).putString("Certificate-Check", "false")
				.commit();
		service = Robolectric.buildService(SipService.class, new Intent(app, SipService.class)).create().get();
		service.startRegistration();
		// 100 steps of 50 ms give the registration about five seconds.
		assertTrue(await(() -> SipService.isRegistered(), 100));
	}

	@After
	public void tearDown() {
		service.onDestroy();
		pbx.stop();
		web.stop();
	}

	/**
	 * Polls up to steps times, idling the main looper and sleeping 50 ms between checks. It then
	 * idles once more and returns a final check, so a condition met during the last sleep still
	 * counts. With steps of 0 the condition is checked only once.
	 */
	private static boolean await(final Callable<Boolean> condition, final int steps) throws Exception {
		for (int i = 0; i < steps && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}

	/** Dials the number through the call selector and picks the entry with the label. */
	private void choose(final String number, final int label) {
		service.openCallSelector(number);
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The entry is found by its label, so the list order does not matter. A missing label
		// gives -1, which the next line rejects.
		final int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(app.getString(label));
		assertTrue(index >= 0);
		shadowOf(dialog).clickOnItem(index);
	}

	/** J3: direct sends an INVITE to the number. */
	@Test
	public void j3_directCallSendsInvite() throws Exception {
		choose("echo", com.nordemex.nfonclient.gui.R.string.call_type_sip);
		// An ACK shows that the INVITE was answered. The request URI must carry the dialled name.
		assertTrue(await(() -> pbx.count("ACK") > 0, 100));
		assertTrue(pbx.requests("INVITE").get(0).requestUri().startsWith("sip:echo@"));
	}

	/** J3: call-through tells the server the number, then calls the call-through number over the phone network. */
	@Test
	public void j3_callThroughNotifiesAndCallsAccessNumber() throws Exception {
		choose("555", com.nordemex.nfonclient.gui.R.string.call_type_call_through);
		// The wait accepts either INFO or NOTIFY, but the next line reads the body of the first
		// INFO, which must be the dialled number.
		assertTrue(await(() -> pbx.count("INFO") + pbx.count("NOTIFY") > 0, 100));
		assertEquals("555", pbx.requests("INFO").get(0).body().trim());
		// 220 steps allow about eleven seconds for the phone network call, longer than the other
		// waits.
		assertTrue(await(() -> {
			final Intent call = shadowOf(app).peekNextStartedActivity();
			return call != null && Intent.ACTION_CALL.equals(call.getAction());
		}, 220));
		assertEquals("tel:0800123", shadowOf(app).getNextStartedActivity().getData().toString());
		// No INVITE at all shows that the call went over the phone network, not SIP.
		assertEquals(0, pbx.count("INVITE"));
	}

	/** J3: callback asks the web server to call back the number. */
	@Test
	public void j3_httpsCallbackRequestsCallback() throws Exception {
		choose("555", com.nordemex.nfonclient.gui.R.string.call_type_callback);
		// The handler records each callback as the user and the number joined by a space.
		assertTrue(await(() -> handlers.callbacks().contains("100 555"), 100));
		assertEquals(0, pbx.count("INVITE"));
	}
}
