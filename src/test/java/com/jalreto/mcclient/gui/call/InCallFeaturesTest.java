package com.jalreto.mcclient.gui.call;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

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

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import standin.Pbx;
import standin.SipMessage;

/** J11: the in-call features on the call card's features page. */
@RunWith(RobolectricTestRunner.class)
public class InCallFeaturesTest {

	private final Pbx pbx = new Pbx();

	private SipService service;

	@After
	public void tearDown() {
		service.onDestroy();
		pbx.stop();
	}

	/** J11: in a call to echo the features page lists the in-call feature of the file only; a tap dials its code. */
	@Test
	public void j11_inCallFeatureListedAndRun() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "feature_c.txt"))) {
			out.write("# DTMFLIST\nDND On,1,116,1,0,0,*78,0,,,\nPark,2,300,1,11000001,0,*85,0,,,\n");
		}
		service = TestApp.registered(pbx, "UDP", "Customized-Feature", "true");
		service.dial("echo");
		assertTrue(await(() -> pbx.count("ACK") > 0));
		Intent intent = shadowOf(app).getNextStartedActivity();
		while (!CallIntents.ACTION_OUTGOING_CALL_STARTED.equals(intent.getAction())) {
			intent = shadowOf(app).getNextStartedActivity();
		}
		final CallCard card = Robolectric.buildActivity(CallCard.class, intent).setup().get();
		final ListView list = (ListView) card.featuresPage.findViewById(R.id.call_card_features_list);
		assertTrue(await(() -> list.getAdapter().getCount() > 0));
		final List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((FeatureCommand) list.getAdapter().getItem(i)).getName());
		}
		assertTrue(names.toString(), names.contains("Park") && !names.contains("DND On"));
		shadowOf(list).performItemClick(names.indexOf("Park"));
		final List<SipMessage> invites = pbx.awaitRequests("INVITE", 2, 5000);
		assertTrue(invites.get(1).toString(), invites.get(1).toString().startsWith("INVITE sip:*85@127.0.0.1"));
	}
}
