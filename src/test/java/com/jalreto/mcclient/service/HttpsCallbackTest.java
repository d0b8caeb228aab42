/*
 * Runs one dial through least-cost routing that ends in an HTTPS callback. A WebServer with
 * FeatureHandlers serves user 100 and an LCR table for calling number +4930111. The preferences
 * point both the LCR and the HTTPS port at that server, and the service is created and started
 * through its binder. The test waits for the table to load before dialling, then waits for the
 * handler to log the callback.
 */
package com.jalreto.mcclient.service;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.jalreto.features.LcrTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FeatureHandlers;
import standin.WebServer;

/** J13: the HTTPS callback request, made for a number the LCR table routes to it. */
@RunWith(RobolectricTestRunner.class)
public class HttpsCallbackTest {

	private WebServer web;

	private SipService service;

	@After
	public void tearDown() {
		service.onDestroy();
		web.stop();
	}

	/** J13: a number the table routes to an HTTPS callback makes the callback request, with the user's credentials. */
	@Test
	public void j13_callbackRequestReachesServer() throws Exception {
		web = new WebServer();
		final FeatureHandlers handlers = new FeatureHandlers(web);
		handlers.addUser("100", "secret", "");
		// The single row sends numbers starting 0044 to the HTTPS callback, the last of its six
		// columns, and to no other route.
		handlers.setLcrTable("+4930111", "0044,0,0,0,0,1\n");
		web.start();
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Registrar-Host", "127.0.0.1").putString("Registrar-Port", "1").putString("Sip-Username", "100").putString("Sip-Password", "secret")
				.putString("Certificate-Check", "false").putString("Lcr-Enabled", "true")
				.putString("LCR-ServerHost", "127.0.0.1").putString("LCR-ServerPort", String.valueOf(web.getPort()))
				.putString("Calling-Number", "+4930111").putString("Https-Port", String.valueOf(web.getPort())).commit();
		service = Robolectric.buildService(SipService.class).create().get();
		((SipServiceStub) service.onBind(new Intent())).start();
		// The route for the very number to be dialled must be found first, so the dial cannot run
		// ahead of the table download.
		assertTrue(await(() -> LcrTable.lookupRoute("0044201234") != null));
		service.dial("0044201234");
		// The handler logs each callback as the user name and the dialled number, separated by a
		// space.
		assertTrue(await(() -> handlers.callbacks().contains("100 0044201234")));
	}
}
