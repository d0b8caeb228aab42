/*
 * Tests chat messages and presence through a SipService registered with a Pbx, in every case with
 * IM-Enabled set. The service is started either by the local start helper over TCP or by
 * TestApp.registered over UDP. The chat test sends from ConversationActivity, waits for the echo
 * and checks what RecentMessagesDbAdapter stored and counts as unread. The presence tests check
 * the PUBLISH body for the own state, the SUBSCRIBE for a buddy, and how a later presence document
 * at the Pbx changes the state PresenceManager reports and the icon the dial pad shows.
 */
package com.jalreto.mcclient.chat;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactKind;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.presence.ConversationActivity;
import com.jalreto.mcclient.gui.settings.IMSettings;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.SipServiceStub;
import com.nordemex.nfonclient.gui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

import standin.Pbx;

/** J9 chat and J10 presence with the stand-in PBX, from the service's start. */
@RunWith(RobolectricTestRunner.class)
public class ChatPresenceTest {

	/** The PIDF of a buddy who is away. */
	public static final String AWAY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><presence xmlns=\"urn:ietf:params:xml:ns:pidf\""
			+ " xmlns:rpid=\"urn:ietf:params:xml:ns:pidf:rpid\" entity=\"sip:200@127.0.0.1\"><tuple id=\"a\"><status>"
			+ "<basic>open</basic></status></tuple><rpid:activities><rpid:away/></rpid:activities></presence>";

	private final Pbx pbx = new Pbx();

	/**
	 * Stays null when a test fails before starting the service, which is why tearDown checks it
	 * before onDestroy.
	 */
	private SipService service;

	@After
	public void tearDown() {
		if (service != null) {
			service.onDestroy();
		}
		pbx.stop();
	}

	/** Starts the PBX, points the settings at it with chat on and starts the service registered. */
	private void start() throws Exception {
		pbx.addUser("100", "secret");
		pbx.start(0, 0, 0);
		final Application app = RuntimeEnvironment.getApplication();
		// The settings are committed before the service is created, so the service reads them from
		// its start. TCP is chosen here, unlike the UDP default of the other helper.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Registrar-Host", "127.0.0.1").putString("Registrar-Port", String.valueOf(pbx.getTcpPort()))
				.putString("Sip-Username", "100").putString("Sip-Password", "secret").putString("Transport", "TCP")
				.putString("IM-Enabled", "true").commit();
		// Registration is started through the SipServiceStub returned by onBind, not through
		// startRegistration. The service is also not made reachable through bindService.
		service = Robolectric.buildService(SipService.class).create().get();
		((SipServiceStub) service.onBind(new Intent())).start();
		assertTrue(await(() -> SipService.isRegistered()));
	}


	/** J9: a message typed in the conversation reaches the PBX; the echo comes back, is stored and shown. */
	@Test
	public void j9_messageSentAndReceivedInConversation() throws Exception {
		start();
		final ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class,
				new Intent(service, ConversationActivity.class).putExtra("argument_user_id", "echo@127.0.0.1")).setup();
		final ConversationActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.conversationText)).setText("hello");
		activity.findViewById(R.id.conversationSend).performClick();
		// The Pbx's first MESSAGE request must carry the typed text as its body; 5000 is the limit
		// passed to awaitRequests.
		assertEquals("hello", pbx.awaitRequests("MESSAGE", 1, 5000).get(0).body());
		// Two rows are expected in the list: the sent text and the echo the Pbx returns.
		assertTrue(await(() -> activity.getListAdapter().getCount() == 2));
		final Cursor stored = RecentMessagesDbAdapter.getInstance(service).getMessagesForUser("echo@127.0.0.1");
		// moveToLast selects the newest stored row for the user. That row is expected to be the
		// echo, so its content reads hello and its incoming flag reads 1.
		assertTrue(stored.moveToLast());
		assertEquals("hello", stored.getString(stored.getColumnIndex(RecentMessagesDbAdapter.COLUMN_CONTENT)));
		assertEquals(1, stored.getInt(stored.getColumnIndex(RecentMessagesDbAdapter.COLUMN_INCOMING)));
		stored.close();
		// The test destroys the conversation first, and only then sends the next message and
		// expects it to count as unread.
		controller.pause().stop().destroy();

		pbx.request("100", "MESSAGE", "200", "text/plain", "are you there?").get();
		// Exactly one unread message is expected: the one from 200, sent after the conversation
		// closed.
		assertTrue(await(() -> RecentMessagesDbAdapter.getInstance(service).countUnread() == 1));
	}

	/** J10: the stored own state is published; a buddy's NOTIFY changes the state shown for it. */
	@Test
	public void j10_ownStatePublishedAndBuddyStateFollowsNotify() throws Exception {
		// The own state is stored as "3" before the service starts, so the first PUBLISH already
		// reflects it.
		SettingsStore.savePresenceState(RuntimeEnvironment.getApplication(), "3");
		start();
		// A one-slot array lets the anonymous listener hand the changed uri back to the test;
		// onStateChanged is left empty.
		final String[] changed = new String[1];
		PresenceManager.addListener(new PresenceCallback() {
			@Override
			public void onStateChanged(final int newState) {
			}

			@Override
			public void onMessage(final String uri) {
				changed[0] = uri;
			}
		});
		// The card carries only an IM address, and id 7 is the key later passed to
		// getContactState.
		final com.jalreto.mcclient.service.Contact card = new com.jalreto.mcclient.service.Contact("Buddy", "Buddy");
		card.addImAddress("200@127.0.0.1");
		final Contact buddy = new Contact(ContactKind.FAVORITE, card, 7L);
		final PresenceManager presence = PresenceManager.getInstance(service);
		// The buddy is passed in the second list, with the first list empty. After this call the
		// test expects a SUBSCRIBE for the buddy.
		presence.onContactsReady(Collections.emptyList(), Collections.singletonList(buddy));

		// Stored state 3 is expected to reach the Pbx as a PUBLISH body containing dnd.
		// getPublishedState must then read 3 once the Pbx holds a presence for 100.
		assertTrue(pbx.awaitRequests("PUBLISH", 1, 5000).get(0).body().contains("dnd"));
		assertTrue(await(() -> pbx.presence("100") != null && presence.getPublishedState() == 3));
		// The SUBSCRIBE must target the buddy's IM address with sip: prepended.
		assertEquals("sip:200@127.0.0.1", pbx.awaitRequests("SUBSCRIBE", 1, 5000).get(0).requestUri());
		// Before the Pbx has a document for 200, the buddy's state is expected to read 5; after
		// the AWAY document it must read 2.
		assertTrue(await(() -> presence.getContactState(7L, false) == 5));

		pbx.setPresence("200", AWAY);
		assertTrue(await(() -> presence.getContactState(7L, false) == 2));
		assertEquals("200@127.0.0.1", changed[0]);
	}

	/** J10: the own state chosen in the IM settings is PUBLISHed and shown on the dial pad. */
	@Test
	public void j10_dialPadIconFollowsOwnState() throws Exception {
		// This test registers over UDP through TestApp.registered and passes IM-Enabled as an
		// extra key and value pair.
		service = TestApp.registered(pbx, "UDP", "IM-Enabled", "true");
		final MCClient client = Robolectric.buildActivity(MCClient.class,
				new Intent(service, MCClient.class).putExtra(MCClient.EXTRA_TAB_NAME, "dial")).setup().get();
		// The first PUBLISH is awaited before the state is changed, so the change arrives as the
		// second request.
		assertTrue(await(() -> pbx.count("PUBLISH") > 0));
		final ImageView icon = (ImageView) client.findViewById(R.id.presenceIcon);
		final IMSettings settings = Robolectric.buildActivity(IMSettings.class).setup().get();
		// onPreferenceClick(null) opens the state dialog, and clicking item 1 chooses the new own
		// state.
		settings.onPreferenceClick(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		// Choosing item 1 is expected to publish away and to switch the icon to
		// PresenceIcons.getIcon(2). Item 1 therefore corresponds to state 2.
		assertTrue(pbx.awaitRequests("PUBLISH", 2, 5000).get(1).body().contains("away"));
		// getCreatedFromResId compares the resource the drawable was loaded from, not its pixels.
		assertTrue(await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == PresenceIcons.getIcon(2)));
	}
}
