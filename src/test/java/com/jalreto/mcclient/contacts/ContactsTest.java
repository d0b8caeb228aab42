/*
 * Tests contact lists, the company directory and contact cards with three parts in place: a
 * SipService registered over UDP, the Book provider and a WebServer serving the directory. setUp
 * starts the web server with three entries and registers Book under the contacts authority. It
 * then registers with the Pbx, pointing Corporate-Phonebook-Url at the web server with
 * Certificate-Check off. tearDown destroys the service, stops the web server and the Pbx, and
 * releases UnifiedContactsHandler.
 */
package com.jalreto.mcclient.contacts;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.jalreto.mcclient.QueryProvider;
import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

import java.util.ArrayList;
import java.util.List;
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

	/**
	 * An address book of Dora Local (id 1: work 0301111, work fax 0309999, pager 0308888, an
	 * e-mail) and Emil Nachbar (id 2).
	 */
	public static final class Book extends QueryProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Paths under /contacts get the two contacts, ids 1 and 2. Every other path is treated
			// as a data query for the contact whose id is args[0], so such a query must pass that
			// id as its first arg.
			if (uri.getPath().startsWith("/contacts")) {
				final MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name" });
				c.addRow(new Object[] { 1L, "Dora Local" });
				c.addRow(new Object[] { 2L, "Emil Nachbar" });
				return c;
			}
			// Data rows carry the mimetype, data1 for the number or address, and data2 for its
			// type constant.
			final MatrixCursor c = new MatrixCursor(new String[] { "mimetype", "data1", "data2" });
			// Only contact 1 has data; for id 2 or any other id the cursor comes back empty.
			if ("1".equals(args[0])) {
				c.addRow(new Object[] { Phone.CONTENT_ITEM_TYPE, "0301111", Phone.TYPE_WORK });
				// The work fax and pager rows feed j8_cardsShowFaxNumbers, and the e-mail row is
				// the one the card must leave out.
				c.addRow(new Object[] { Phone.CONTENT_ITEM_TYPE, "0309999", Phone.TYPE_FAX_WORK });
				c.addRow(new Object[] { Phone.CONTENT_ITEM_TYPE, "0308888", Phone.TYPE_PAGER });
				c.addRow(new Object[] { Email.CONTENT_ITEM_TYPE, "dora@example.org", Email.TYPE_WORK });
			}
			return c;
		}
	}

	private final Pbx pbx = new Pbx();

	private WebServer web;

	private SipService service;

	private Application app;

	@Before
	public void setUp() throws Exception {
		web = new WebServer();
		// Only Anna Berg has the last two values set. Her fifth value, 0309998, is what her card
		// is expected to show under Fax.
		web.addDirectoryEntry("Anna Berg", "Sales", "201", "0170111", "0309998");
		web.addDirectoryEntry("Bert Anders", "Support", "202", "", "");
		web.addDirectoryEntry("Carl Olsen", "Support", "203", "", "");
		web.start();
		// Book is registered before the service and before any activity opens, so every contact
		// list built in these tests reads it.
		Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
		app = RuntimeEnvironment.getApplication();
		// The extra settings reach TestApp.registered as key and value pairs. web.url() plus
		// /directory becomes the phonebook URL that the search request must hit.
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
		// Neither Book name contains "an", so the list is expected to hold only directory matches,
		// with Anna Berg first.
		search.setText("an");
		// The search is fired through the editor action, as pressing the search key would do; the
		// list-filter test below uses setText alone.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertTrue(await(() -> list.getAdapter().getCount() == 2));
		assertEquals("Anna Berg", list.getAdapter().getItem(0));
		// Row 1 must also be a directory entry, which getVisibleItem reports as
		// ContactKind.CORPORATE.
		assertEquals(ContactKind.CORPORATE, ((ContactListAdapter) list.getAdapter()).getVisibleItem(1).getType());
		// The first request the web server logged must be a GET of the directory path, with the
		// typed text as q.
		assertTrue(web.requests().get(0).startsWith("GET /directory?q=an"));
	}

	/** J8: the card of a directory contact places a call to its work number. */
	@Test
	public void j8_contactCardPlacesCall() throws Exception {
		// The card is built in the test, with echo as its only work number and no Book contact
		// behind it.
		final com.jalreto.mcclient.service.Contact vCard = new com.jalreto.mcclient.service.Contact("Echo Test", null);
		vCard.addWorkNumber("echo");
		final Activity card = Robolectric.buildActivity(ContactCard.class, new Intent(app, ContactCard.class)
				.putExtra("contact", vCard).putExtra("finish_activity_after_call", true)).setup().get();
		final ListView list = (ListView) card.findViewById(android.R.id.list);
		// Position 1, not 0, is expected to hold the work number.
		list.performItemClick(null, 1, 1);
		assertTrue(await(() -> pbx.count("INVITE") == 1));
		// The INVITE's request line must address the echo user, sip:echo@ followed by the Pbx
		// host.
		assertTrue(pbx.requests("INVITE").get(0).toString().contains("sip:echo@"));
		assertTrue(card.isFinishing());
	}

	/** J8: after a search in one contact list, a list opened again lists the whole address book and filters it. */
	@Test
	public void j8_contactListOpenedAgainListsAddressBook() throws Exception {
		final Activity first = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		final ListView firstList = (ListView) first.findViewById(android.R.id.list);
		((EditText) first.findViewById(R.id.searchText)).setText("emi");
		assertTrue(await(() -> firstList.getAdapter().getCount() == 1));
		// The second activity must start unfiltered with both Book contacts, so the first list's
		// filter must not carry over.
		final Activity again = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		final ListView list = (ListView) again.findViewById(android.R.id.list);
		assertTrue(await(() -> list.getAdapter().getCount() == 2));
		((EditText) again.findViewById(R.id.searchText)).setText("dor");
		// "dor" leaves only Dora Local in the second list.
		assertTrue(await(() -> list.getAdapter().getCount() == 1));
		assertEquals("Dora Local", list.getAdapter().getItem(0));
	}

	/**
	 * J8: the cards of an address-book and a directory contact show their fax numbers under "Fax",
	 * the pager under "Pager", and no e-mail address.
	 */
	@Test
	public void j8_cardsShowFaxNumbers() throws Exception {
		final Activity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertTrue(await(() -> list.getAdapter().getCount() == 2));
		// Position 0 is Dora Local, the first Book contact. Clicking it starts ContactCard, and
		// the test takes the intent from the shadow.
		list.performItemClick(null, 0, 0);
		// Robolectric only records started activities, so cardTexts builds the card itself from
		// the captured intent.
		final List<String> local = cardTexts(shadowOf(activity).getNextStartedActivity());
		// Each number follows its header label, so the label's indexOf plus 1 gives the number. A
		// missing label yields -1, and the lookup would read row 0 instead.
		assertEquals("0309999", local.get(local.indexOf("Fax") + 1));
		assertEquals("0308888", local.get(local.indexOf("Pager") + 1));
		assertFalse(local.toString().contains("@"));

		final EditText search = (EditText) activity.findViewById(R.id.searchText);
		search.setText("berg");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The wait also requires the single row to be CORPORATE, so the directory result, not a
		// Book row, is the one opened.
		assertTrue(await(() -> list.getAdapter().getCount() == 1
				&& ((ContactListAdapter) list.getAdapter()).getVisibleItem(0).getType() == ContactKind.CORPORATE));
		list.performItemClick(null, 0, 0);
		final List<String> corporate = cardTexts(shadowOf(activity).getNextStartedActivity());
		// Anna Berg's fifth directory value, 0309998, must show under Fax.
		assertEquals("0309998", corporate.get(corporate.indexOf("Fax") + 1));
	}

	/** Returns the rows of the card the intent opens: the headers' labels and the numbers. */
	private List<String> cardTexts(final Intent intent) {
		// The card activity is set up from the intent, and its list is read directly.
		final ListView card = (ListView) Robolectric.buildActivity(ContactCard.class, intent).setup().get()
				.findViewById(android.R.id.list);
		final List<String> texts = new ArrayList<String>();
		for (int i = 0; i < card.getAdapter().getCount(); i++) {
			final CardItem item = (CardItem) card.getAdapter().getItem(i);
			// A row with a nonzero labelResId is a header and contributes its label's text; any
			// other row contributes its own text, such as a number.
			texts.add(item.labelResId != 0 ? app.getString(item.labelResId) : item.text);
		}
		return texts;
	}
}
