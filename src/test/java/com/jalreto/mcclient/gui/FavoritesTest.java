/*
 * Tests the favourites tab of MCClient through UnifiedContactsHandler, whose singleton holds the
 * favourites list. Both tests open the tab, wait for the list to load, switch to edit mode and tap
 * the first slot. They then hand a pick straight to onActivityResult. The first test rebuilds the
 * handler to show the pick was stored. The second runs a Pbx and follows the picked contact's
 * presence from SUBSCRIBE to the row's icon.
 */
package com.jalreto.mcclient.gui;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.chat.ChatPresenceTest;
import com.jalreto.mcclient.chat.PresenceIcons;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactSource;
import com.jalreto.mcclient.contacts.ContactsActivity;
import com.jalreto.mcclient.contacts.UnifiedContactsHandler;
import com.jalreto.mcclient.gui.settings.PresenceContactsTest;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Pbx;

/** J8: the favourites tab of MCClient. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@After
	public void tearDown() {
		// Releasing the singleton after each test makes the next getInstance build a new handler,
		// so no list carries over between tests.
		UnifiedContactsHandler.release();
	}


	/** J8: a favourite picked in edit mode is saved and still there after a restart. */
	@Test
	public void j8_favouriteEditedAndKeptAcrossRestart() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final com.jalreto.mcclient.service.SipService service = TestApp.bindableService();
		final MCClient client = Robolectric.buildActivity(MCClient.class,
				new Intent(app, MCClient.class).putExtra(MCClient.EXTRA_TAB_NAME, "favorites")).setup().get();
		final FavoritesFragment favorites = client.getFavoritesHost();
		// The list fills asynchronously; at six entries the test treats it as loaded, with its
		// first slot present.
		assertTrue(await(() -> UnifiedContactsHandler.getInstance(app).getContactList2(ContactSource.FAVORITES).size() >= 6));
		favorites.setEditMode(true);
		((ListView) favorites.getView().findViewById(R.id.favoritesList1)).performItemClick(null, 0, 0);
		// In edit mode a tap on a slot starts ContactsActivity for a result; the test checks only
		// the intent and answers it itself below.
		final Intent pick = shadowOf(client).getNextStartedActivityForResult().intent;
		assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
		final com.jalreto.mcclient.service.Contact vCard = new com.jalreto.mcclient.service.Contact("Anna Berg", null);
		vCard.addWorkNumber("201");
		// A vCard with one work number, under the "contact" extra, serves as the picked contact.
		favorites.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("contact", vCard));
		favorites.setEditMode(false);
		// Leaves time after edit mode ends before the handler is released below.
		Thread.sleep(500);

		// Releasing and reacquiring the handler acts as a restart, so the list loaded next must
		// come from what was stored, not from memory.
		UnifiedContactsHandler.release();
		final UnifiedContactsHandler restarted = UnifiedContactsHandler.getInstance(app);
		assertTrue(await(() -> restarted.getContactList2(ContactSource.FAVORITES).size() >= 6));
		final List list = restarted.getContactList2(ContactSource.FAVORITES);
		assertEquals("Anna Berg", ((Contact) list.get(0)).getDisplayName());
		assertEquals("201", ((Contact) list.get(0)).loadVCard(app).getWorkNumbers().get(0));
		service.onDestroy();
	}

	/**
	 * J8, J10: a favourite picked from the address book takes its IM address from there, is
	 * SUBSCRIBEd once kept, and its icon follows the state the PBX NOTIFYs.
	 */
	@Test
	public void j10_addressBookFavouriteShowsBuddyState() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Registers PresenceContactsTest.Contacts under the contacts authority, so the "_id" 5
		// below is resolved from it and yields the address SUBSCRIBEd later.
		Robolectric.setupContentProvider(PresenceContactsTest.Contacts.class, ContactsContract.AUTHORITY);
		final Pbx pbx = new Pbx();
		final SipService service = TestApp.registered(pbx, "UDP", "IM-Enabled", "true");
		try {
			final MCClient client = Robolectric.buildActivity(MCClient.class,
					new Intent(app, MCClient.class).putExtra(MCClient.EXTRA_TAB_NAME, "favorites")).setup().get();
			final FavoritesFragment favorites = client.getFavoritesHost();
			// A PUBLISH shows the service is up with IM on before the favourite is added.
			assertTrue(await(() -> pbx.count("PUBLISH") > 0));
			favorites.setEditMode(true);
			final ListView list = (ListView) favorites.getView().findViewById(R.id.favoritesList1);
			list.performItemClick(null, 0, 0);
			favorites.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("_id", 5L));
			favorites.setEditMode(false);

			assertTrue(await(() -> pbx.count("SUBSCRIBE") > 0));
			assertEquals("sip:200@127.0.0.1", pbx.requests("SUBSCRIBE").get(0).requestUri());
			pbx.setPresence("200", ChatPresenceTest.AWAY);
			// The shadow tells which resource the row's drawable was made from; AWAY must show
			// PresenceIcons.getIcon(2).
			assertTrue(await(() -> shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.listItemPresence))
					.getDrawable()).getCreatedFromResId() == PresenceIcons.getIcon(2)));
		} finally {
			service.onDestroy();
			pbx.stop();
		}
	}
}
