/*
 * Robolectric tests that check how MTC numbers reach the address book, using Contacts, a small
 * in-memory provider registered under the contacts authority. Each test sets preferences, drives
 * the client through the SettingsTest helpers or a registered Pbx, then waits for the sync and
 * reads the stored rows back through Contacts.values. Contacts keeps raw contacts and their data
 * rows in one shared map. It answers only the single-quoted selections that the sync issues.
 */
package com.jalreto.mcclient.gui.settings;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.jalreto.mcclient.QueryProvider;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.DisclaimerDialog;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.ServiceConnector;
import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.SipServiceStub;
import com.nordemex.nfonclient.gui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Pbx;

/** J8: the FMC (MTC) numbers synced into the address book. */
@RunWith(RobolectricTestRunner.class)
public class FmcContactSyncTest {

	/** An address book in memory: raw contacts, each with its data rows. */
	public static final class Contacts extends QueryProvider {
		/**
		 * Keyed by raw contact id. The TreeMap keeps contacts in ascending id order, so values
		 * lists rows contact by contact, each in the order its rows were inserted.
		 */
		final Map<Long, List<ContentValues>> raw = new TreeMap<Long, List<ContentValues>>();
		/**
		 * One counter serves raw contacts and data rows alike, so raw contact ids skip: a contact
		 * gets 1, its first data row 2, the next contact 3.
		 */
		private long nextId = 1;

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// An insert on raw_contacts opens an empty row list. Any other URI is a data row,
			// which must name a raw contact that already exists through RAW_CONTACT_ID.
			if (uri.getPath().startsWith("/raw_contacts")) {
				raw.put(nextId, new ArrayList<ContentValues>());
			} else {
				raw.get(values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID)).add(values);
			}
			// The returned URI ends in the id just used, which the caller reads back as the new
			// raw contact id.
			return ContentUris.withAppendedId(uri, nextId++);
		}

		/** Answers "_id = 'n'" on the raw contacts and "data1 LIKE 'text'" on the data. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			final MatrixCursor c = new MatrixCursor(new String[] { "_id", "raw_contact_id", "data1" });
			// The value is the text between the first and last single quote, so "_id = '3'" gives
			// "3". A null selection, or one with no quote, gives null and matches nothing.
			final int quote = selection == null ? -1 : selection.indexOf('\'');
			final String value = quote < 0 ? null : selection.substring(quote + 1, selection.lastIndexOf('\''));
			for (Map.Entry<Long, List<ContentValues>> contact : raw.entrySet()) {
				// For raw contacts only the id is compared. No data column is filled in.
				if (uri.getPath().startsWith("/raw_contacts")) {
					if (contact.getKey().toString().equals(value)) {
						c.addRow(new Object[] { contact.getKey(), contact.getKey(), null });
					}
					continue;
				}
				for (ContentValues row : contact.getValue()) {
					if (value != null && value.equals(row.getAsString("data1"))) {
						// Matching data rows report _id 0 and the id of the contact that owns
						// them.
						c.addRow(new Object[] { 0, contact.getKey(), value });
					}
				}
			}
			return c;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Uri and selection are ignored. args[0] names the raw contact, which is removed with
			// all its data rows, and the result is 1, or 0 if the id is unknown.
			return raw.remove(Long.valueOf(args[0])) == null ? 0 : 1;
		}

		/** @return the column of the data rows of the given kind, of all contacts */
		List<String> values(String mimetype, String column) {
			final List<String> out = new ArrayList<String>();
			for (List<ContentValues> rows : raw.values()) {
				for (ContentValues row : rows) {
					// A matching row without the column adds null to the list.
					if (mimetype.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
						out.add(row.getAsString(column));
					}
				}
			}
			return out;
		}
	}

	@After
	public void tearDown() {
		new SettingsTest().tearDown();
	}

	/** Enters the MTC number in the FMC settings and waits for the address book sync it starts. */
	private static void enterMtcNumber(final FMCNumberSettings fmc, final String number) throws Exception {
		SettingsTest.click(fmc, "Mtc-Number");
		((EditText) SettingsTest.latestDialog().findViewById(R.id.dialogEditText)).setText(number);
		SettingsTest.press(AlertDialog.BUTTON_POSITIVE);
		// The positive press starts the sync on a ContactSyncThread. Joining every live one, for
		// up to 10 s each, lets the sync finish before the caller asserts.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ContactSyncThread) {
				thread.join(10000);
			}
		}
	}

	/** J8: a changed MTC number replaces the address-book contact that carries the MTC numbers. */
	@Test
	public void j8_mtcNumbersSyncedIntoAddressBook() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Sets the disclaimer key in the default preferences file before the client starts.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putBoolean(DisclaimerDialog.PREF_KEY, true).commit();
		// Registered under ContactsContract.AUTHORITY so that the app's contact inserts, queries
		// and deletes reach this book.
		final Contacts book = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		final MCClient client = SettingsTest.startClient();
		// Menu item 1 starts the settings screen, which is taken from the next started activity.
		shadowOf(client).clickMenuItem(1);
		final SettingsScreen settings = SettingsTest.open(shadowOf(client).getNextStartedActivity(),
				SettingsScreen.class);
		SettingsTest.click(settings, "fmc_numbers");
		final FMCNumberSettings fmc = SettingsTest.open(shadowOf(settings).getNextStartedActivity(),
				FMCNumberSettings.class);

		enterMtcNumber(fmc, "0301111");
		// The second entry must replace the first contact rather than add one: afterwards a single
		// contact holds the two numbers split at '-'.
		enterMtcNumber(fmc, "0302222-0303333");

		assertEquals("0302222-0303333", AppSettings.getMtcNumber());
		assertEquals(1, book.raw.size());
		assertEquals(Arrays.asList(app.getString(R.string.EXTRA_FEATURE_HERO_CALL) + " "
				+ app.getString(R.string.call_card_via_office)),
				book.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
		assertEquals(Arrays.asList("0302222", "0303333"), book.values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		// 3 is Phone.TYPE_WORK, stored once per number.
		assertEquals(Arrays.asList("3", "3"), book.values(Phone.CONTENT_ITEM_TYPE, Phone.TYPE));
	}

	/** J8: the service's start makes the contact that carries the MTC numbers anew; its stop removes it. */
	@Test
	public void j8_mtcContactMadeAtStartRemovedAtStop() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putBoolean(DisclaimerDialog.PREF_KEY, true).putString("Mtc-Number", "0301111").commit();
		final Contacts book = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SettingsTest.startClient();
		assertTrue(await(() -> book.raw.size() == 1));
		assertEquals(Arrays.asList("0301111"), book.values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		// Stopping the service must delete the contact that its start created.
		ServiceConnector.getInstance().getService().stop();
		assertTrue(await(() -> book.raw.isEmpty()));
	}

	/** J8: while an enterprise call rings over the phone network, the caller an alert NOTIFY names is put on the MTC contact. */
	@Test
	public void j8_alertNamesCallerOnMtcContact() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Contacts book = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		final Pbx pbx = new Pbx();
		// The Pbx registers the service with the MTC and enterprise numbers given as setting
		// pairs.
		final SipService service = TestApp.registered(pbx, "UDP", "Mtc-Number", "0301111", "Enterprise-Numbers", "0302222");
		try {
			// The phone network is made to ring from the enterprise number 0302222, which matches
			// the NOTIFY that follows.
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
					.setCallState(TelephonyManager.CALL_STATE_RINGING, "0302222");
			// get waits until the NOTIFY alert for caller 200, named Bob, has been answered.
			pbx.request("100", "NOTIFY", "100", "application/xml",
					"<SignalingState><Alert type=\"call\" number=\"200\" name=\"Bob\"/></SignalingState>").get();
			assertTrue(await(() -> book.raw.size() == 1));
			// The given name joins the ringing number, the "via" string and the caller's name.
			assertEquals(Arrays.asList("0302222 " + app.getString(R.string.via) + " Bob"),
					book.values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
			// A state the parser rejects is taken as one without calls or alerts.
			pbx.request("100", "NOTIFY", "100", "application/xml", "<SignalingState><Alert").get();
			final SipServiceStub binder = (SipServiceStub) service.onBind(new Intent());
			assertTrue(await(() -> binder.getSignalingState().getContacts().isEmpty()));
		} finally {
			// Runs even when an assertion fails, so neither the service nor the Pbx outlives the
			// test.
			service.onDestroy();
			pbx.stop();
		}
	}
}
