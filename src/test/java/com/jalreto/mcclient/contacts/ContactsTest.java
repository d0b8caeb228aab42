package com.jalreto.mcclient.contacts;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Pbx;
import standin.WebServer;

/** J8: contacts, company directory, contact card and favourites. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private final Pbx pbx = new Pbx();

	private WebServer web;

	private SipService service;

	private Application app;

	@Before
	public void setUp() throws Exception {
		web = new WebServer();
		web.addDirectoryEntry("Anna Berg", "Sales", "201", "0170111", "anna@example.org");
		web.addDirectoryEntry("Bert Anders", "Support", "202", "", "");
		web.addDirectoryEntry("Carl Olsen", "Support", "203", "", "");
		web.start();
		app = RuntimeEnvironment.getApplication();
		service = TestApp.registered(pbx, "UDP", "Corporate-Phonebook-Url", web.url() + "/directory",
				"Certificate-Check", "false");
	}

	@After
	public void tearDown() {
		service.onDestroy();
		web.stop();
		pbx.stop();
		UnifiedContactsHandler.release();
	}


	/** J8: a search for "and" asks the directory over HTTPS and lists its two matches. */
	@Test
	public void j8_directorySearchListsStandInEntries() throws Exception {
		final Activity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		final EditText search = (EditText) activity.findViewById(R.id.searchText);
		search.setText("an");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertTrue(await(() -> list.getAdapter().getCount() == 2));
		assertEquals("Anna Berg", list.getAdapter().getItem(0));
		assertEquals(ContactKind.CORPORATE, ((ContactListAdapter) list.getAdapter()).getVisibleItem(1).getType());
		assertTrue(web.requests().get(0).startsWith("GET /directory?q=an"));
	}

	/** J8: the card of a directory contact places a call to its work number. */
	@Test
	public void j8_contactCardPlacesCall() throws Exception {
		final com.jalreto.mcclient.service.Contact vCard = new com.jalreto.mcclient.service.Contact("Echo Test", null);
		vCard.addWorkNumber("echo");
		final Activity card = Robolectric.buildActivity(ContactCard.class, new Intent(app, ContactCard.class)
				.putExtra("contact", vCard).putExtra("finish_activity_after_call", true)).setup().get();
		final ListView list = (ListView) card.findViewById(android.R.id.list);
		list.performItemClick(null, 1, 1);
		assertTrue(await(() -> pbx.count("INVITE") == 1));
		assertTrue(pbx.requests("INVITE").get(0).toString().contains("sip:echo@"));
		assertTrue(card.isFinishing());
	}
}
