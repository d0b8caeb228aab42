/*
 * Tests the features page of the call card during a call. featuresInCall writes feature_c.txt to
 * the app's files directory, then registers the service, so the file already exists when the
 * service starts. It dials echo, sets up the card and waits for the features list to fill. A
 * feature's effect is checked through the Pbx, which must get a second INVITE to the feature's
 * code. For Handover it is checked through the phone-network call the app starts and the state the
 * card shows at the handover's end.
 */
package com.jalreto.mcclient.gui.call;

import static com.jalreto.mcclient.TestApp.await;
import static com.jalreto.mcclient.TestApp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreto.features.FeatureCommand;
import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.ui.CallIntents;
import com.nordemex.nfonclient.gui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import standin.Pbx;
import standin.SipMessage;

/** J11 and J17: the in-call features on the call card's features page, the call handover among them. */
@RunWith(RobolectricTestRunner.class)
public class InCallFeaturesTest {

	private final Pbx pbx = new Pbx();

	private SipService service;

	/** The card's running activity. */
	private ActivityController<CallCard> card;

	@After
	public void tearDown() {
		service.onDestroy();
		pbx.stop();
	}

	/** Starts the service with the feature file and settings, calls echo and opens the card's features page. */
	private ListView featuresInCall(final String featureFile, final String... settings) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "feature_c.txt"))) {
			// The file always starts with the "# DTMFLIST" line, ahead of the rows the test gives.
			out.write("# DTMFLIST\n" + featureFile);
		}
		// Registers only after the file is written; settings come as key, value pairs, as the
		// tests below pass them.
		service = TestApp.registered(pbx, "UDP", settings);
		service.dial("echo");
		assertTrue(await(() -> pbx.count("ACK") > 0));
		// setup runs the card through to visible, so its features page exists.
		card = Robolectric.buildActivity(CallCard.class, started(CallIntents.ACTION_OUTGOING_CALL_STARTED)).setup();
		final ListView list = (ListView) card.get().featuresPage.findViewById(R.id.call_card_features_list);
		// The list fills asynchronously; until it does, every name lookup below would give -1.
		assertTrue(await(() -> list.getAdapter().getCount() > 0));
		return list;
	}

	private static List<String> names(final ListView list) {
		final List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Adapter items are FeatureCommand objects, and the tests find a feature's row by its
			// name.
			names.add(((FeatureCommand) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** J11: in a call to echo the features page lists the in-call feature of the file only; a tap dials its code. */
	@Test
	public void j11_inCallFeatureListedAndRun() throws Exception {
		final ListView list = featuresInCall("DND On,1,116,1,0,0,*78,0,,,\nPark,2,300,1,11000001,0,*85,0,,,\n",
				"Customized-Feature", "true");
		final List<String> names = names(list);
		// The message lists every name if the check fails.
		assertTrue(names.toString(), names.contains("Park") && !names.contains("DND On"));
		shadowOf(list).performItemClick(names.indexOf("Park"));
		// The first INVITE is the echo call, so the feature's code is in the second.
		final List<SipMessage> invites = pbx.awaitRequests("INVITE", 2, 5000);
		assertTrue(invites.get(1).toString(), invites.get(1).toString().startsWith("INVITE sip:*85@127.0.0.1"));
	}

	/** J11: the desk phone feature dials its code with the stored desk phone number put in. */
	@Test
	public void j11_deskPhoneFeatureDialsStoredNumber() throws Exception {
		final ListView list = featuresInCall("To desk,2,118,1,11000001,0,*55DESKNUMBER,0,,,\n",
				"Customized-Feature", "true", "DeskPhone-Number", "321");
		shadowOf(list).performItemClick(names(list).indexOf("To desk"));
		final List<SipMessage> invites = pbx.awaitRequests("INVITE", 2, 5000);
		// DESKNUMBER in the code is replaced by the DeskPhone-Number setting, turning *55 and 321
		// into *55321.
		assertTrue(invites.get(1).toString(), invites.get(1).toString().startsWith("INVITE sip:*55321@127.0.0.1"));
	}

	/**
	 * J11, J17: the Handover feature calls the handover number over the phone network at once; the SIP call
	 * stays up until the PBX ends it once the phone network leg arrived, then the card shows the handover's end.
	 */
	@Test
	public void j17_handoverFeatureMovesCallToPhoneNetwork() throws Exception {
		// Handover is listed even with an empty feature file, so the row does not come from the
		// file.
		final ListView list = featuresInCall("", "Ims-Wlan-To-Cellular-Number", "0800123");
		shadowOf(list).performItemClick(names(list).indexOf("Handover"));
		final Intent call = started(Intent.ACTION_CALL);
		assertEquals("tel:0800123", call.getData().toString());
		// Right after the phone call starts the SIP call is still up and in handover, and no BYE
		// has been sent.
		assertTrue(service.isInCall() && SipService.isInHandover());
		assertEquals(0, pbx.count("BYE"));
		// Has the Pbx see the phone-network leg, after which it ends the SIP call.
		assertTrue(pbx.phoneLegArrived("100"));
		final Intent[] end = new Intent[1];
		// The array keeps the intent once found, so later polls do not call started again.
		assertTrue(await(() -> end[0] != null || (end[0] = started(CallIntents.ACTION_HANDOVER_END)) != null));
		assertFalse(service.isInCall());
		// Delivers the handover end to the running card as a new intent, which sets its state
		// text.
		card.newIntent(end[0]);
		assertEquals(card.get().getString(R.string.call_card_state_handed_over),
				((TextView) card.get().findViewById(R.id.call_card_state)).getText().toString());
		assertFalse(SipService.isInHandover());
	}

	/** J17: without a handover number the Handover feature tells the user and dials nothing. */
	@Test
	public void j17_handoverWithoutNumberTellsUser() throws Exception {
		final ListView list = featuresInCall("");
		shadowOf(list).performItemClick(names(list).indexOf("Handover"));
		ShadowLooper.idleMainLooper();
		// Idling the main looper first lets the posted toast appear.
		assertEquals(card.get().getString(R.string.handover_no_number), ShadowToast.getTextOfLatestToast());
		assertNull(started(Intent.ACTION_CALL));
		// No phone call was started, and the SIP call stays up outside handover.
		assertTrue(service.isInCall() && !SipService.isInHandover());
	}
}
