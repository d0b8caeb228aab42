/*
 * Exercises SIP registration against Pbx instances on loopback. start() writes host, port, user,
 * password and transport into the default preferences, then starts SipService through its binder.
 * startPbx() gives the shared Pbx user 100 with password "secret". Results are read from the Pbx
 * request log, SipService's static registration flag, sipManager's state name, and the toasts,
 * dialogs and notifications shown. Tests that use a second Pbx stop it in finally. tearDown resets
 * the RegistrarManager singleton before destroying the service, so registrars learned in one test
 * do not carry into the next.
 */
package com.jalreto.mcclient.sip;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.SipServiceStub;
import com.jalreto.mcclient.service.ui.FmcProgressDialog;
import com.jalreto.mcclient.service.ui.NotificationHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import standin.Pbx;
import standin.WebServer;

/** J2: registration with the stand-in PBX, from the service's start. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private final Pbx pbx = new Pbx();

	private SipService service;

	@After
	public void tearDown() {
		if (service != null) {
			RegistrarManager.getInstance().resetRegistrars();
			service.onDestroy();
		}
		pbx.stop();
	}

	/** Points the settings at the PBX and starts the service through its binder, as MCClient does. */
	static SipService start(final Pbx pbx, final String transport, final String password) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// "UDP" and "TCP" pick those ports; any other transport, such as "TLS", picks the TLS
		// port.
		final int port = "UDP".equals(transport) ? pbx.getUdpPort()
				: "TCP".equals(transport) ? pbx.getTcpPort() : pbx.getTlsPort();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Registrar-Host", "127.0.0.1").putString("Registrar-Port", String.valueOf(port))
				.putString("Sip-Username", "100").putString("Sip-Password", password)
				.putString("Transport", transport).putString("Certificate-Check", "false").commit();
		final SipService service = Robolectric.buildService(SipService.class).create().get();
		((SipServiceStub) service.onBind(new Intent())).start();
		return service;
	}


	private Pbx startPbx() throws Exception {
		// MCClient keeps a static instance; one left over from an earlier test is finished before
		// the Pbx starts.
		if (MCClient.getInstance() != null) {
			MCClient.getInstance().finish();
		}
		pbx.addUser("100", "secret");
		pbx.start(0, 0, 0);
		return pbx;
	}

	/** J2: REGISTER with digest after 401 over UDP, TCP and TLS; the headers of the 200 OK applied. */
	@Test
	public void j2_registersWithDigestOverUdpTcpAndTls() throws Exception {
		startPbx();
		pbx.setDnd("100", true);
		pbx.setForwarding("100", "UC-1-200");
		// Each transport runs against the same Pbx with a fresh service. The log is cleared first,
		// so the checks see only this transport's requests.
		for (String transport : new String[] { "UDP", "TCP", "TLS" }) {
			pbx.clearLog();
			service = start(pbx, transport, "secret");
			assertTrue(transport, await(() -> SipService.isRegistered()));
			final java.util.List<standin.SipMessage> registers = new java.util.ArrayList<standin.SipMessage>();
			for (standin.SipMessage register : pbx.requests("REGISTER")) {
				// Keeps only the REGISTERs whose Via names the current transport.
				if (register.get("Via").contains("SIP/2.0/" + transport)) {
					registers.add(register);
				}
			}
			// The first REGISTER goes out without credentials; the last carries the digest
			// response sent after the 401.
			assertEquals(null, registers.get(0).get("Authorization"));
			assertTrue(registers.get(registers.size() - 1).get("Authorization").contains("response="));
				// Destroyed inside the loop so the next transport starts a new service. service is
				// nulled after the loop so tearDown does not destroy the last one twice.
				service.onDestroy();
		}
		service = null;
		// DND and UC forwarding were set on the Pbx before the loop, so these stored flags come
		// from the 200 OK headers.
		assertTrue(SettingsStore.getBoolean(RuntimeEnvironment.getApplication(), "DNDStatusSettings", "DND_ENABLED"));
		assertTrue(SettingsStore.getBoolean(RuntimeEnvironment.getApplication(), "ForwardingStatusSettings", "UC_ENABLED"));
	}

	/** J2: a wrong password gets 403; its reason is shown once and the status tells the failure. */
	@Test
	public void j2_wrongPasswordShowsReasonOnce() throws Exception {
		startPbx();
		service = start(pbx, "TCP", "wrong");
		// With password "wrong", the state name becomes "Registration Failed".
		assertTrue(await(() -> service.sipManager.getStateName().equals("Registration Failed")));
		final int before = pbx.count("REGISTER");
		// A second attempt fails the same way. Across toasts and alert dialogs together, the
		// reason must still have been shown only once.
		service.sipManager.register();
		assertTrue(await(() -> pbx.count("REGISTER") > before));
		// The sleep and the main-looper idle let any toast or dialog posted after the second reply
		// appear before the count.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		final String reason = "Wrong user name or password";
		int shown = 0;
		for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// The toast text is read from the shadow's private "text" field.
			if (reason.equals(org.robolectric.util.ReflectionHelpers.getField(shadowOf(toast), "text"))) {
				shown++;
			}
		}
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (reason.equals(shadowOf((android.app.AlertDialog) dialog).getMessage().toString())) {
				shown++;
			}
		}
		assertEquals(1, shown);
		assertFalse(SipService.isRegistered());
	}

	/** J2: with the main screen open, an unknown user's 403 reason is shown and the failure stays in the subtitle. */
	@Test
	public void j2_failureShownOnMainScreen() throws Exception {
		startPbx();
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Registrar-Host", "127.0.0.1").putString("Registrar-Port", "" + pbx.getTcpPort())
				.putString("Sip-Username", "101").putString("Sip-Password", "secret").putString("Transport", "TCP")
				.putBoolean(com.jalreto.mcclient.gui.DisclaimerDialog.PREF_KEY, true).commit();
		service = TestApp.bindableService();
		final MCClient client = Robolectric.buildActivity(MCClient.class).setup().get();
		// The reason appears as an alert dialog on the main screen, while the action bar subtitle
		// keeps the status line "403 Forbidden".
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
		assertEquals("Wrong user name or password",
				shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals("403 Forbidden", client.getSupportActionBar().getSubtitle());
	}

	/** J2: the PBX's version (608) is read, so the single registrar it names is the one registered with. */
	@Test
	public void j2_singleRegistrarOfServerVersion608Used() throws Exception {
		final Pbx second = new Pbx();
		second.addUser("100", "secret");
		second.start(0, 0, 0);
		try {
			startPbx();
			// Both Pbx instances name only the second as registrar. Registration starts at the
			// first but must end at the second, with at least two REGISTERs there: the challenged
			// one and the answer.
			pbx.setRegistrarHeader("127.0.0.1:" + second.getTcpPort());
			second.setRegistrarHeader("127.0.0.1:" + second.getTcpPort());
			service = start(pbx, "TCP", "secret");
			assertTrue(await(() -> second.count("REGISTER") >= 2 && SipService.isRegistered()));
		} finally {
			second.stop();
		}
	}

	/** J2: a 200 OK of a server of version 608 that forces a configuration download has it downloaded, with the reply that version takes. */
	@Test
	public void j2_forcedConfigurationDownloaded() throws Exception {
		final WebServer web = new WebServer();
		// The route answers the GET with one setting, Display-Name=Forced, which the test then
		// expects in AppSettings.
		web.route("/config/100", (query, body) -> new WebServer.Response(200, "Display-Name=Forced"));
		web.start();
		try {
			startPbx().setForceConfigDownload(true);
			final Application app = RuntimeEnvironment.getApplication();
			app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
					.putString("Ota-Url", web.url() + "/config/100").commit();
			service = start(pbx, "TCP", "secret");
			assertTrue(await(() -> web.requests().contains("GET /config/100")));
			assertTrue(await(() -> "Forced".equals(AppSettings.getSetting("Display-Name"))));
			// The RegisterResponseListener log line shows that the 200 OK is what forced the
			// download.
			assertTrue(ShadowLog.getLogsForTag("RegisterResponseListener").stream()
					.anyMatch(log -> "start force download. true".equals(log.msg)));
		} finally {
			web.stop();
		}
	}

	/** J2: the refresh alarm renews the registration; the status notification shows it. */
	@Test
	public void j2_refreshBeforeExpiryKeepsRegistration() throws Exception {
		startPbx();
		service = start(pbx, "UDP", "secret");
		assertTrue(await(() -> SipService.isRegistered()));
		final NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The status notification's title must read "Registered" before the refresh.
		assertEquals("Registered", shadowOf(notifications).getNotification(NotificationHelper.STATUS_NOTIFICATION)
				.extras.getString("android.title"));
		final AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		final int before = pbx.count("REGISTER");
		// Sends the next scheduled alarm's PendingIntent by hand. Idling the main looper delivers
		// it; a new REGISTER must follow and the registration must be kept.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(await(() -> pbx.count("REGISTER") > before && SipService.isRegistered()));
	}

	/** J2: when the registrar stops answering, the client moves to the next one the server named. */
	@Test
	public void j2_failsOverToNextRegistrar() throws Exception {
		final Pbx second = new Pbx();
		second.addUser("100", "secret");
		second.start(0, 0, 0);
		try {
			startPbx();
			// Each Pbx lists itself first and the other second, so the one answering names the
			// other as the next registrar.
			pbx.setRegistrarHeader("127.0.0.1:" + pbx.getTcpPort() + " 127.0.0.1:" + second.getTcpPort());
			second.setRegistrarHeader("127.0.0.1:" + second.getTcpPort() + " 127.0.0.1:" + pbx.getTcpPort());
			com.jalreto.mcclient.sip.ConnectionStatus.setNetworkType(ConnectivityManager.TYPE_MOBILE);
			service = start(pbx, "TCP", "secret");
			assertTrue(await(() -> SipService.isRegistered()));
			// The sleep gives the stop time to take effect before refreshRegistration forces a new
			// attempt, which must land on the second Pbx.
			pbx.stop();
			Thread.sleep(500);
			service.sipManager.refreshRegistration();
			assertTrue(await(() -> second.count("REGISTER") >= 2 && SipService.isRegistered()));
		} finally {
			second.stop();
		}
	}

	/** J2: logoff sends a REGISTER with Expires 0 behind a progress dialog. */
	@Test
	public void j2_logoffDeregisters() throws Exception {
		startPbx();
		service = start(pbx, "TCP", "secret");
		assertTrue(await(() -> SipService.isRegistered()));
		((SipServiceStub) service.onBind(new Intent())).logoff();
		assertTrue(await(() -> "Not Registered".equals(service.sipManager.getStateName())));
		// The last REGISTER in the log is the de-registration, with Expires 0.
		assertEquals("0", pbx.requests("REGISTER").get(pbx.count("REGISTER") - 1).get("Expires"));
		// Logoff starts FmcProgressDialog as its progress screen.
		assertEquals(FmcProgressDialog.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
