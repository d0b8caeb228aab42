/*
 * Checks that a roaming mobile network brings up the roaming reminder. The test creates
 * SipService, then NetworkManagerService from the service intent SipService started. It builds a
 * connected mobile NetworkInfo marked as roaming and makes it the active network. It then delivers
 * a CONNECTIVITY_ACTION broadcast by hand to every registered receiver whose filter matches.
 * Finally it drains the recorded activity starts looking for RoamingReminderActivity, and checks
 * ConnectionStatus's roaming flag.
 */
package com.jalreto.mcclient.service;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalreto.mcclient.gui.settings.RoamingReminderActivity;
import com.jalreto.mcclient.sip.ConnectionStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J17: the roaming reminder. */
@RunWith(RobolectricTestRunner.class)
public class RoamingTest {

	private SipService service;

	@After
	public void tearDown() {
		service.onDestroy();
	}

	/** J17: the mobile network going roaming starts the roaming reminder. */
	@Test
	public void j17_roamingShowsReminder() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(SipService.class, new Intent(app, SipService.class)).create().get();
		// Takes the next started service intent, which must be the one SipService's create
		// started.
		Robolectric.buildService(com.jalreto.RadioManager.Service.NetworkManagerService.class,
				shadowOf(app).getNextStartedService()).create();
		final NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// NetworkInfo has no public roaming setter, so the hidden setRoaming is called through
		// reflection.
		ReflectionHelpers.callInstanceMethod(roaming, "setRoaming", ClassParameter.from(boolean.class, true));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(roaming);
		final Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, roaming);
		boolean receiver = false;
		// Calling each matching receiver directly runs onReceive at once on this thread, in
		// registration order.
		for (final ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getIntentFilter().matchAction(intent.getAction())) {
				// Records whether a RoamingReceiver was among the matching receivers; the others
				// still get the intent.
				receiver |= w.getBroadcastReceiver() instanceof RoamingReceiver;
				// Each receiver gets a PendingResult first, so calls on the broadcast result
				// inside onReceive have one to act on.
				w.getBroadcastReceiver().setPendingResult(new BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0));
				w.getBroadcastReceiver().onReceive(app, intent);
			}
		}
		assertTrue(receiver);
		// A one-element array lets the lambda update the flag. Each poll empties the queue of
		// started activities, and the flag stays true once the reminder has been seen.
		final boolean[] shown = { false };
		assertTrue(await(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
				shown[0] |= RoamingReminderActivity.class.getName().equals(i.getComponent().getClassName());
			}
			return shown[0];
		}));
		assertTrue(ConnectionStatus.isRoaming());
	}
}
