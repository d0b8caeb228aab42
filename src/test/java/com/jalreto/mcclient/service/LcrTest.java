/*
 * Tests least-cost routing end to end. setUp starts a WebServer whose FeatureHandlers hold user
 * 100 and the three-row TABLE for calling number +4930111. It also writes the preferences for the
 * LCR download, call-through and login details. Each test calls start() itself, so it can change a
 * preference first. The tests wait until LcrTable.lookupRoute finds a route before dialling, then
 * read the outgoing call from the ACTION_CALL intent the shadow application recorded. The
 * refused-download test checks the request log and the toast instead.
 */
package com.jalreto.mcclient.service;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalreto.features.LcrTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

import standin.FeatureHandlers;
import standin.WebServer;

/** J12: the LCR table downloaded at start and a dialled number routed by it. */
@RunWith(RobolectricTestRunner.class)
public class LcrTest {

	/** pattern, roaming, call-through, GSM callback, direct cellular, HTTPS callback */
	private static final String TABLE = "// LCR table\n0049,*,0,0,1,0\n0044,0,0,0,0,1\n0033,*,1,0,0,0\n";

	private WebServer web;

	private FeatureHandlers handlers;

	private SipService service;

	@Before
	public void setUp() throws Exception {
		web = new WebServer();
		handlers = new FeatureHandlers(web);
		handlers.addUser("100", "secret", "");
		// By the columns named on TABLE, 0049 goes to direct cellular, 0044 to the HTTPS callback
		// and 0033 to call-through; the leading "//" line is a comment line of the table.
		handlers.setLcrTable("+4930111", TABLE);
		web.start();
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Registrar-Host", "127.0.0.1").putString("Registrar-Port", "1")
				.putString("Sip-Username", "100").putString("Sip-Password", "secret")
				.putString("Certificate-Check", "false").putString("Lcr-Enabled", "true")
				.putString("LCR-ServerHost", "127.0.0.1").putString("LCR-ServerPort", String.valueOf(web.getPort()))
				.putString("Calling-Number", "+4930111").putString("Https-Port", String.valueOf(web.getPort()))
				.putString("Moc-Number", "0800123").putString("Min-External-Number-Length", "5")
				.putString("Pbx-Exchange-Business-Code", "0").putString("Auto-Login", "false")
				.putString("User-Call-Number", "100").putString("User-Call-Pin", "1234").commit();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.onDestroy();
		}
		web.stop();
	}

	/**
	 * Creates the service and starts it through its binder. This is kept out of setUp so that
	 * j12_wrongPasswordRefused can overwrite the password before the first download.
	 */
	private void start() {
		service = Robolectric.buildService(SipService.class).create().get();
		((SipServiceStub) service.onBind(new Intent())).start();
	}


	/**
	 * J12: the table of the calling number is downloaded, the server's digest challenge answered;
	 * a number it routes to the phone network is called there.
	 */
	@Test
	public void j12_tableDownloadedAndNumberRoutedByIt() throws Exception {
		start();
		assertTrue(await(() -> LcrTable.lookupRoute("0049301234") != null));
		// Exactly two GETs of the table are expected: the first draws the digest challenge and the
		// second answers it. The '+' of the calling number is sent URL-encoded as %2B.
		assertTrue(await(() -> Collections.frequency(web.requests(), "GET /amc/lcr?calling=%2B4930111") == 2));
		service.dial("0049301234");
		// Direct cellular routing hands the number unchanged to the system dialler as a tel: URI.
		final Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0049301234", call.getData().toString());
	}

	/**
	 * J12: a number routed to call-through calls the call-through number, then sends the number
	 * as the PBX takes it: user number, PIN and '#' first without auto login, the exchange code
	 * before a long number.
	 */
	@Test
	public void j12_callThroughSendsMappedDigits() throws Exception {
		start();
		assertTrue(await(() -> LcrTable.lookupRoute("0033123456") != null));
		service.dial("0033123456");
		final Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Traced from setUp: Moc-Number 0800123, then a comma, then User-Call-Number 100, '*',
		// User-Call-Pin 1234 and '#' because Auto-Login is false. Next comes
		// Pbx-Exchange-Business-Code 0, since 0033123456 has ten digits, at least
		// Min-External-Number-Length 5, then the number itself.
		assertEquals("0800123,100*1234#00033123456", call.getData().getSchemeSpecificPart());
	}

	/** J12: with a wrong password the server refuses the digest; the app reports the failed download. */
	@Test
	public void j12_wrongPasswordRefused() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Sip-Password", "wrong").commit();
		start();
		assertTrue(await(() -> ShadowToast.showedToast("LCR table: download failed (-1): 401 Unauthorized")));
		// Still only two requests after the refusal, so the refused digest answer is not sent
		// again.
		assertEquals(2, Collections.frequency(web.requests(), "GET /amc/lcr?calling=%2B4930111"));
	}
}
