/*
 * Tests how the SIP service reacts to network changes and to the phone's own calls, against a
 * local PBX. Each test starts a registered service through TestApp.registered. It then creates by
 * hand the NetworkManagerService that the service asked to start, because Robolectric only records
 * started services. Network changes are faked by setting state on the ConnectivityManager and
 * WifiManager shadows and handing the matching broadcast straight to the app's registered
 * receivers through deliver. Results are read from the PBX's request counts, from notifications
 * and from the intents the app started.
 */
package com.jalreto.mcclient.service;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.service.ui.CallIntents;
import com.jalreto.RadioManager.Service.NetworkManagerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

import standin.Pbx;
import standin.WebServer;

/** J17 and J18: network changes and the phone integration, against the stand-in PBX. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	private final Pbx pbx = new Pbx();

	private SipService service;

	@After
	public void tearDown() {
		if (service != null) {
			// Some tests fail before a service exists, so the field may be null.
			service.onDestroy();
		}
		pbx.stop();
	}

	/** Starts the service as the app does, registered with the PBX over UDP. */
	private Application startRegistered() throws Exception {
		// Adds extension 200, the number the native-call tests dial.
		pbx.addExtension("200", "echo");
		// TestApp.registered returns the service once it is registered with the PBX over UDP.
		service = TestApp.registered(pbx, "UDP");
		final Application app = RuntimeEnvironment.getApplication();
		return app;
	}


	/** Hands the broadcast to the receivers the app registered for it, as an ordered broadcast. */
	private static void deliver(final Application app, final Intent intent) {
		// Only receivers whose filter matches the action get the intent. Each first gets an
		// ordered PendingResult, because result methods such as setResultData or abortBroadcast
		// need one.
		for (final ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getIntentFilter().matchAction(intent.getAction())) {
				w.getBroadcastReceiver().setPendingResult(new BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0));
				w.getBroadcastReceiver().onReceive(app, intent);
			}
		}
		// Idling runs the work the receivers posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	/** Starts the network monitor the service started and sets the mobile network up or down. */
	private static void setMobile(final Application app, final boolean connected) {
		final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A lost network is reported as a null active network together with EXTRA_NO_CONNECTIVITY
		// set to true. A connected network is reported as an active mobile network.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
		deliver(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
	}

	/** Connects Wi-Fi, as the only network. */
	private static void setWifi(final Application app) {
		final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Wi-Fi is set as both the active network and the TYPE_WIFI entry, so code that asks
		// either way sees it connected.
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		deliver(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** J17: losing the network unregisters, regaining it registers again. */
	@Test
	public void j17_networkLossAndReturnReRegister() throws Exception {
		final Application app = startRegistered();
		// The service asked to start NetworkManagerService. Creating it from that same intent
		// registers its receivers for deliver.
		final Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NetworkManagerService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(NetworkManagerService.class, started).create();
		// A first down-and-up round has to end registered before the counted round starts.
		setMobile(app, false);
		setMobile(app, true);
		assertTrue(await(() -> SipService.isRegistered()));
		setMobile(app, false);
		assertTrue(await(() -> !SipService.isRegistered()));
		// The REGISTER count is taken while unregistered, so a larger count after the return
		// proves that a new REGISTER was sent.
		final int registers = pbx.count("REGISTER");
		setMobile(app, true);
		assertTrue(await(() -> SipService.isRegistered()));
		assertTrue(pbx.count("REGISTER") > registers);
	}

	/**
	 * J17: with automatic handover on, the Wi-Fi signal fading in a call to echo calls the handover number over
	 * the phone network; the SIP call stays up until the PBX ends it once the phone network leg arrived, then
	 * the card is told of the handover's end.
	 */
	@Test
	public void j17_fadingSignalHandsCallOver() throws Exception {
		// The trailing pairs are settings written before registration: automatic handover, the
		// handover number, and connect and disconnect thresholds of -70 and -80.
		service = TestApp.registered(pbx, "UDP", "Auto-Handover", "true", "Ims-Wlan-To-Cellular-Number", "0800456",
				"ConnectThreshold", "-70", "DisconnectThreshold", "-80");
		final Application app = RuntimeEnvironment.getApplication();
		final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		Robolectric.buildService(NetworkManagerService.class, shadowOf(app).getNextStartedService()).create();
		service.dial("echo");
		assertTrue(await(() -> pbx.count("ACK") > 0));
		final WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		Intent call = null;
		// The loop stops at the first round that starts a phone call. Rounds run at -55, -65, -75,
		// -85 and -95, so there are at most five.
		for (int rssi = -55; rssi >= -95 && call == null; rssi -= 10) {
			final WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setRssi(rssi);
			shadowOf(wm).setConnectionInfo(info);
			// Each round hands a scan-results broadcast to the receivers so that they read the new
			// signal strength.
			deliver(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			call = TestApp.started(Intent.ACTION_CALL);
		}
		assertEquals("tel:0800456", call.getData().toString());
		// Right after the phone call starts, the SIP call is still up, the service is in handover
		// and no BYE has been sent.
		assertTrue(service.isInCall() && SipService.isInHandover());
		assertEquals(0, pbx.count("BYE"));
		// The PBX is told that the phone network leg for user 100 arrived, which is what ends the
		// SIP call.
		assertTrue(pbx.phoneLegArrived("100"));
		// The one-element array lets the lambda keep the intent once found, so later polls do not
		// look for it again.
		final Intent[] end = new Intent[1];
		assertTrue(await(() -> end[0] != null || (end[0] = TestApp.started(CallIntents.ACTION_HANDOVER_END)) != null));
		assertFalse(service.isInCall() || SipService.isInHandover());
	}

	/** J17: a Wi-Fi connection starts the hotspot check: the probe page shows nothing, a captive portal the hotspot notification. */
	@Test
	public void j17_wifiBehindCaptivePortalShowsHotspotNotification() throws Exception {
		final WebServer web = new WebServer();
		web.start();
		// These standard Java proxy properties route plain HTTP through the web server's proxy
		// port, so the app's probe of the outside page reaches the local server, which records it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(web.getProxyPort()));
		try {
			final Application app = startRegistered();
			Robolectric.buildService(NetworkManagerService.class, shadowOf(app).getNextStartedService()).create();
			final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			setWifi(app);
			assertTrue(await(() -> web.requests().contains("GET http://answer.hotspot-check.example")));
			// A short wait lets any notification that was coming be posted before the check.
			Thread.sleep(300);
			assertNull(shadowOf(notifications).getNotification(17));
			// Switching to mobile first makes the next setWifi a change back to Wi-Fi.
			setMobile(app, true);
			// The outside page now answers with a login page, as a captive portal does, instead of
			// the normal probe answer.
			web.setOutsideAnswer(new WebServer.Response(200, "<html><body>Log in to use this network</body></html>"));
			setWifi(app);
			assertTrue(await(() -> shadowOf(notifications).getNotification(17) != null));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			web.stop();
		}
	}

	/** J18: a call of the native dialer is cancelled and placed over SIP. */
	@Test
	public void j18_nativeOutgoingCallPlacedOverSip() throws Exception {
		final Application app = startRegistered();
		// The app's receiver takes the native call, and it must end as a SIP INVITE addressed to
		// 200.
		deliver(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "200"));
		assertTrue(await(() -> pbx.count("INVITE") > 0));
		assertTrue(pbx.requests("INVITE").get(0).toString().contains("200@"));
	}

	/** J18: an fmccall: link, viewed or sent with the FMCCALL action, opens the client, which places it over SIP. */
	@Test
	public void j18_fmcCallUriPlaced() throws Exception {
		final Application app = startRegistered();
		final Intent fmc = new Intent(FmcCallBroadcastReceiver.ACTION_FMC_CALL, Uri.parse("fmccall://200"));
		// An FMC_CALL intent and a plain VIEW of the same link must both resolve to
		// FmcCallActivity through the manifest.
		for (final Intent i : new Intent[] { fmc, new Intent(Intent.ACTION_VIEW, Uri.parse("fmccall://200")) }) {
			assertEquals(FmcCallActivity.class.getName(), app.getPackageManager().resolveActivity(i, 0).activityInfo.name);
		}
		// Only create is run, and the INVITE must follow from that alone.
		Robolectric.buildActivity(FmcCallActivity.class, fmc).create();
		assertTrue(await(() -> pbx.count("INVITE") > 0));
	}

	/** J18: an emergency number dialled natively stays on the phone network. */
	@Test
	public void j18_emergencyNumberStaysNative() throws Exception {
		final Application app = startRegistered();
		// 112 is delivered first, so if it had gone over SIP the first INVITE would be for it.
		// Finding 200 in the first INVITE shows that the emergency number sent none.
		deliver(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "112"));
		deliver(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "200"));
		assertTrue(await(() -> pbx.count("INVITE") > 0));
		assertTrue(pbx.requests("INVITE").get(0).toString().contains("200@"));
	}
}
