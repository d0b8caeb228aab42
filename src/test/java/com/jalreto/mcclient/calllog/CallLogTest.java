/*
 * Tests the call history against a SipService that setUp freshly registers with a Pbx over UDP.
 * Every history count is read before the call and compared after it, so entries left in the shared
 * CallHistory by earlier tests do not matter. Each step is gated through TestApp.await on Pbx
 * request counts, call statuses or UI state. tearDown destroys the service before it stops the
 * Pbx.
 */
package com.jalreto.mcclient.calllog;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreto.mcclient.QueryProvider;
import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.ui.NotificationHelper;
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

/** J7: ended calls in the call log and the history tab. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

	/**
	 * JUnit builds a new instance for every test, so each test gets its own Pbx, and setUp
	 * registers user 100 with it.
	 */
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


	private MCClient showHistory() {
		// EXTRA_TAB_NAME opens MCClient on its history tab. setup drives the activity through
		// create, start and resume until it is visible.
		return Robolectric.buildActivity(MCClient.class,
				new Intent(app, MCClient.class).putExtra(MCClient.EXTRA_TAB_NAME, "history")).setup().get();
	}

	/** J7: a call to the echo extension ends; the history tab lists it and dials it again. */
	@Test
	public void j7_endedCallShowsInHistoryTab() throws Exception {
		final MCClient client = showHistory();
		assertTrue(await(() -> SipService.isRegistered()));
		// The count is taken before dialling because CallHistory.getInstance returns an instance
		// that may already hold entries.
		final int before = CallHistory.getInstance(app).getEntriesByType(CallHistory.TYPE_OUTGOING).size();
		service.dial("echo");
		// An ACK at the Pbx shows the call to echo was set up before it is ended. A BYE count of
		// exactly 1 then shows the hangup reached the Pbx.
		assertTrue(await(() -> pbx.count("ACK") > 0));
		service.endCall();
		assertTrue(await(() -> pbx.count("BYE") == 1));
		final ListView list = (ListView) client.findViewById(android.R.id.list);
		// The stored entry and a non-empty adapter are awaited together, so the row read below
		// already exists.
		assertTrue(await(() -> CallHistory.getInstance(app).getEntriesByType(CallHistory.TYPE_OUTGOING).size() == before + 1
				&& list.getAdapter().getCount() > 0));
		// Row 0 is built straight from the adapter and is expected to be the newest call, the one
		// to echo.
		final android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("echo", ((TextView) row.findViewById(R.id.line1)).getText().toString());
		row.findViewById(R.id.call_icon).performClick();
		// The call icon redials. The first INVITE came from dial, so a count of 2 shows the redial
		// reached the Pbx.
		assertTrue(await(() -> pbx.count("INVITE") == 2));
	}

	/** An address book that knows 200 as Alice and counts the lookups of numbers. */
	public static final class Book extends QueryProvider {
		/**
		 * Counts every phone_lookup query. The field is package-private so the test can read it
		 * after the call.
		 */
		int lookups;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			final MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name" });
			// Any other path gets the empty two-column cursor, so only number lookups are answered
			// and counted.
			if (uri.getPath().startsWith("/phone_lookup/")) {
				lookups++;
				// The number is the last path segment. Only 200 matches, and it yields one row
				// with id 7 and the name Alice.
				if ("200".equals(uri.getLastPathSegment())) {
					c.addRow(new Object[] { 7, "Alice" });
				}
			}
			return c;
		}
	}

	/** J7: the missed call of 200 is logged under the name the address book has for 200, read once. */
	@Test
	public void j7_callerNameLookedUpOncePerNumber() throws Exception {
		// setupContentProvider returns the instance it registered, so that instance's lookups
		// counter can be read afterwards.
		final Book book = Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
		final int before = CallHistory.getInstance(app).getEntriesByType(CallHistory.TYPE_MISSED).size();
		final Pbx.Call call = pbx.call("100", "200");
		// The Pbx calls 100 from 200. Waiting for status 180 at the Pbx makes sure the client is
		// ringing before the caller cancels.
		assertTrue(await(() -> call.statuses().contains(180)));
		call.cancel();
		assertTrue(await(() -> CallHistory.getInstance(app).getEntriesByType(CallHistory.TYPE_MISSED).size() == before + 1));
		// Entry 0 of the missed list is expected to be the newest, the call just cancelled,
		// carrying the name from Book rather than the number.
		assertEquals("Alice", ((CallEntry) CallHistory.getInstance(app).getEntriesByType(CallHistory.TYPE_MISSED).get(0)).name);
		// One lookup for the single missed call; a second lookup of 200 would make the count 2.
		assertEquals(1, book.lookups);
	}

	/** J7: a call from 200 that is cancelled is notified as missed; the history tab clears the notice. */
	@Test
	public void j7_missedCallNotifiedThenCleared() throws Exception {
		final int before = CallHistory.getInstance(app).getEntriesByType(CallHistory.TYPE_MISSED).size();
		final Pbx.Call call = pbx.call("100", "200");
		assertTrue(await(() -> call.statuses().contains(180)));
		call.cancel();
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by its id, MISSED_CALLS_NOTIFICATION. The entry count is
		// checked only once the notification shows.
		assertTrue(await(() -> shadowOf(notifications).getNotification(NotificationHelper.MISSED_CALLS_NOTIFICATION) != null));
		assertEquals(before + 1, CallHistory.getInstance(app).getEntriesByType(CallHistory.TYPE_MISSED).size());
		// Opening the history tab is the only step between the two checks. It must therefore
		// remove the notification and bring getNewMissedCallsCount to 0.
		showHistory();
		assertTrue(await(() -> shadowOf(notifications).getNotification(NotificationHelper.MISSED_CALLS_NOTIFICATION) == null));
		assertTrue(await(() -> CallHistory.getInstance(app).getNewMissedCallsCount() == 0));
	}
}
