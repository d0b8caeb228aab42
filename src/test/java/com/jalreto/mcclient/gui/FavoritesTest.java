package com.jalreto.mcclient.gui;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactSource;
import com.jalreto.mcclient.contacts.ContactsActivity;
import com.jalreto.mcclient.contacts.UnifiedContactsHandler;
import com.nordemex.nfonclient.gui.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J8: the favourites tab of MCClient. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@After
	public void tearDown() {
		UnifiedContactsHandler.release();
	}


	/** J8: a favourite picked in edit mode is saved and still there after a restart. */
	@Test
	public void j8_favouriteEditedAndKeptAcrossRestart() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final com.jalreto.mcclient.service.SipService service = MCClientTest.bindableService();
		final MCClient client = Robolectric.buildActivity(MCClient.class,
				new Intent(app, MCClient.class).putExtra(MCClient.EXTRA_TAB_NAME, "favorites")).setup().get();
		final FavoritesFragment favorites = client.getFavoritesHost();
		assertTrue(await(() -> UnifiedContactsHandler.getInstance(app).getContactList2(ContactSource.FAVORITES).size() >= 6));
		favorites.setEditMode(true);
		((ListView) favorites.getView().findViewById(R.id.favoritesList1)).performItemClick(null, 0, 0);
		final Intent pick = shadowOf(client).getNextStartedActivityForResult().intent;
		assertEquals(ContactsActivity.class.getName(), pick.getComponent().getClassName());
		final com.jalreto.mcclient.service.Contact vCard = new com.jalreto.mcclient.service.Contact("Anna Berg", null);
		vCard.addWorkNumber("201");
		favorites.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("contact", vCard));
		favorites.setEditMode(false);
		Thread.sleep(500);

		UnifiedContactsHandler.release();
		final UnifiedContactsHandler restarted = UnifiedContactsHandler.getInstance(app);
		assertTrue(await(() -> restarted.getContactList2(ContactSource.FAVORITES).size() >= 6));
		final List list = restarted.getContactList2(ContactSource.FAVORITES);
		assertEquals("Anna Berg", ((Contact) list.get(0)).getDisplayName());
		assertEquals("201", ((Contact) list.get(0)).loadVCard(app).getWorkNumbers().get(0));
		service.onDestroy();
	}
}
