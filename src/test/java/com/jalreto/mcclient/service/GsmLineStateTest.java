/*
 * Checks that the service reports the phone's own cellular call state to the PBX. Each test
 * registers with a Pbx through TestApp, then changes the call state on the shadow
 * TelephonyManager. It then waits with TestApp.await for the result: NOTIFY requests in the Pbx's
 * log, or an activity start recorded by the shadow application. tearDown destroys the
 * GsmLineStateNotifier's static state first, then the service if one was made, and stops the Pbx
 * last.
 */
package com.jalreto.mcclient.service;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.sip.ConnectionStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.Pbx;

/** J18: the state of the GSM line is told to the PBX. */
@RunWith(RobolectricTestRunner.class)
public class GsmLineStateTest {

	private final Pbx pbx = new Pbx();

	private SipService service;

	@After
	public void tearDown() {
		// Static teardown, so it runs even when the test failed before the service field was set.
		GsmLineStateNotifier.destroy();
		// service stays null if TestApp.registered threw, hence the check.
		if (service != null) {
			service.onDestroy();
		}
		pbx.stop();
	}


	/** J18: a GSM call taken and ended sends NOTIFY active, then inactive, to the PBX. */
	@Test
	public void j18_gsmLineStateNotifiedToPbx() throws Exception {
		service = TestApp.registered(pbx, "UDP", "Gsm-Line-State", "true");
		final Application app = RuntimeEnvironment.getApplication();
		ConnectionStatus.setNetworkType(ConnectivityManager.TYPE_WIFI);

		final TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Going OFFHOOK must give the first NOTIFY, and its body must be "active".
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(await(() -> pbx.count("NOTIFY") == 1));
		assertEquals("active", pbx.requests("NOTIFY").get(0).body());
		// Back to IDLE, the second NOTIFY (index 1) must carry "inactive", so the order is active
		// first, then inactive.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(await(() -> pbx.count("NOTIFY") == 2));
		assertEquals("inactive", pbx.requests("NOTIFY").get(1).body());
	}

	/** J18: once a GSM call from an enterprise number has ended, the main screen comes back to the front. */
	@Test
	public void j18_mainScreenBackAfterEnterpriseCall() throws Exception {
		service = TestApp.registered(pbx, "UDP", "Enterprise-Numbers", "0301111-0302222");
		final Application app = RuntimeEnvironment.getApplication();
		final TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the RINGING change carries a number. The client must keep it through OFFHOOK and
		// IDLE to see, at the end, that the call came from an enterprise number.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "0302222");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
		final Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MCClient.class.getName(), intent.getComponent().getClassName());
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from outside an activity, so
		// the flag is checked as well as the target class.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
