package com.jalreto.mcclient.gui.settings;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalreto.mcclient.QueryProvider;
import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.chat.ChatPresenceTest;
import com.jalreto.mcclient.chat.PresenceIcons;
import com.jalreto.mcclient.contacts.ContactsActivity;
import com.jalreto.mcclient.contacts.UnifiedContactsHandler;
import com.jalreto.mcclient.gui.DisclaimerDialog;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Pbx;

/** J10: the presence contacts chosen in the IM settings. */
@RunWith(RobolectricTestRunner.class)
public class PresenceContactsTest {

	/** An address book of one contact, id 5, with the work number 200 and the IM address 200@127.0.0.1. */
	public static final class Contacts extends QueryProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Any /contacts path returns the single contact, and every other query is answered as
			// a data query for the contact id in args[0].
			if (uri.getPath().startsWith("/contacts")) {
				final MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name" });
				c.addRow(new Object[] { 5L, "Anna Berg" });
				return c;
			}
			final MatrixCursor c = new MatrixCursor(new String[] { "mimetype", "data1", "data2" });
			// Only id 5 has data rows; any other id gets an empty cursor.
			if ("5".equals(args[0])) {
				c.addRow(new Object[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "200",
						ContactsContract.CommonDataKinds.Phone.TYPE_WORK });
				c.addRow(new Object[] { ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, "200@127.0.0.1", 0 });
			}
			return c;
		}
	}

	private final Pbx pbx = new Pbx();

	private SipService service;

	@After
	public void tearDown() {
		// The stored selection is undone first, and the shared contacts handler is released last.
		PresenceContactsListFragment.unselectContactWithId(service, 5L);
		service.onDestroy();
		pbx.stop();
		UnifiedContactsHandler.release();
	}

	/** Returns the icon shown for the first contact of the list, 0 while there is none. */
	private static int presenceIcon(final ListView list) {
		// Looks only at the first child, which is missing until the list has laid out a row; icons
		// are compared by the resource id they were created from.
		final View row = list.getChildAt(0);
		return row == null ? 0
				: shadowOf(((ImageView) row.findViewById(R.id.listItemPresence)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * J10: on a later start the stored presence contact is SUBSCRIBEd at once, and its row in the
	 * contact list follows the state the PBX NOTIFYs.
	 */
	@Test
	public void j10_laterStartSubscribesStoredBuddyAndListShowsItsState() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// Stored before the service starts, so the start finds the contact already chosen.
		PresenceContactsListFragment.selectContactWithId(RuntimeEnvironment.getApplication(), 5L);
		service = TestApp.registered(pbx, "UDP", "IM-Enabled", "true");
		Robolectric.buildActivity(MCClient.class).setup();
		// Both the buddy's SUBSCRIBE and the client's PUBLISH must reach the PBX.
		assertTrue(await(() -> pbx.count("SUBSCRIBE") > 0 && pbx.count("PUBLISH") > 0));
		assertEquals("sip:200@127.0.0.1", pbx.requests("SUBSCRIBE").get(0).requestUri());

		final ListView list = (ListView) Robolectric.buildActivity(ContactsActivity.class).setup().get()
				.findViewById(android.R.id.list);
		// Polled because the state arrives by NOTIFY; the expected icons come from PresenceIcons,
		// so only resource ids are compared.
		assertTrue(await(() -> presenceIcon(list) == PresenceIcons.getIcon(5)));
		pbx.setPresence("200", ChatPresenceTest.AWAY);
		assertTrue(await(() -> presenceIcon(list) == PresenceIcons.getIcon(2)));
	}

	/** J10: a contact checked in the presence contacts of the IM settings is kept and SUBSCRIBEd at the PBX. */
	@Test
	public void j10_chosenPresenceContactSubscribed() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		service = TestApp.registered(pbx, "UDP", "IM-Enabled", "true");
		// Marks the disclaimer as accepted after registration, so the main screen opens without
		// its dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences(service.getPackageName() + "_preferences", 0).edit()
				.putBoolean(DisclaimerDialog.PREF_KEY, true).commit();
		final MCClient client = Robolectric.buildActivity(MCClient.class).setup().get();
		shadowOf(client).clickMenuItem(1);
		final SettingsScreen settings = SettingsTest.open(shadowOf(client).getNextStartedActivity(), SettingsScreen.class);
		SettingsTest.click(settings, "im_settings");
		final IMSettings im = SettingsTest.open(shadowOf(settings).getNextStartedActivity(), IMSettings.class);
		SettingsTest.click(im, "presence_contacts");
		final Intent intent = shadowOf(im).getNextStartedActivity();
		assertEquals(PresenceContactsActivity.class.getName(), intent.getComponent().getClassName());
		final ActivityController<PresenceContactsActivity> screen = Robolectric.buildActivity(
				PresenceContactsActivity.class, intent).setup();
		final ListView list = ((ListFragment) screen.get().getSupportFragmentManager()
				.findFragmentById(android.R.id.content)).getListView();
		// The check box is clicked on a row view the adapter builds, and the screen is then taken
		// through its whole life cycle before the choice is checked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.checked).performClick();
		screen.pause().stop().destroy();

		// The choice is kept after the screen has been destroyed, and its SUBSCRIBE follows
		// asynchronously.
		assertTrue(PresenceContactsListFragment.isContactSelected(service, 5L));
		assertTrue(await(() -> pbx.count("SUBSCRIBE") > 0));
		assertEquals("sip:200@127.0.0.1", pbx.requests("SUBSCRIBE").get(0).requestUri());
	}
}
