/*
 * Tests call waiting. Once a first incoming call is answered on the CallCard, further calls from
 * the Pbx make the app ask in an AlertDialog whether to take them. waitingCall places such a call,
 * waits for its 180 and the dialog, and presses the given button. Refusing answers the new call
 * with 486 and keeps the first. Accepting answers it with 200 and ends the first call.
 */
package com.jalreto.mcclient.gui.call;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.jalreto.mcclient.TestApp;
import com.jalreto.features.FeatureManager;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.ui.CallIntents;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Pbx;

/** J4: call waiting, a second call during a call is taken or refused on the call card. */
@RunWith(RobolectricTestRunner.class)
public class CallWaitingTest {

	private final Pbx pbx = new Pbx();

	private SipService service;

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		service = TestApp.registered(pbx, "UDP");
	}

	@After
	public void tearDown() {
		service.onDestroy();
		pbx.stop();
	}


	/** Has the PBX call the app while the call is up and answers the card's call-waiting question. */
	private Pbx.Call waitingCall(final String from, final int button) throws Exception {
		final Pbx.Call call = pbx.call("100", from);
		// Waits for both, since the 180 and the dialog appear independently.
		assertTrue(await(() -> call.statuses().contains(180) && ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Idling after the click runs the work the click posted.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Forgets this dialog so the next waitingCall waits for a new one instead of finding this
		// one still showing.
		ShadowAlertDialog.reset();
		return call;
	}

	/** J4: reject sends 486 to the waiting call and the first goes on; accept answers it and ends the first. */
	@Test
	public void j4_callWaitingRejectAndAccept() throws Exception {
		final Pbx.Call first = pbx.call("100", "200");
		final Intent[] intent = new Intent[1];
		assertTrue(await(() -> {
			// Each poll drains started activities until the incoming-call card appears; a
			// non-matching intent leaves the slot null so the search goes on, and the array
			// carries the match out of the lambda.
			for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && intent[0] == null;
					i = shadowOf(app).getNextStartedActivity()) {
				intent[0] = CallIntents.ACTION_INCOMING_CALL_RECEIVED.equals(i.getAction()) ? i : null;
			}
			return intent[0] != null;
		}));
		final CallCard card = Robolectric.buildActivity(CallCard.class, intent[0]).create().get();
		card.findViewById(com.nordemex.nfonclient.gui.R.id.call_card_accept).performClick();
		assertEquals(200, first.awaitFinal(5000));

		final Pbx.Call rejected = waitingCall("300", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(486, rejected.awaitFinal(5000));
		// The static flag shows the service recorded that it handled the waiting call.
		assertTrue(SipService.callWaitingHandled);
		assertFalse(first.isEnded());

		final Pbx.Call accepted = waitingCall("400", DialogInterface.BUTTON_POSITIVE);
		assertEquals(200, accepted.awaitFinal(5000));
		assertTrue(first.awaitEnd(5000));
		assertFalse(accepted.isEnded());
	}
}
