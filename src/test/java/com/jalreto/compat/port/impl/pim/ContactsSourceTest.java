/*
 * Tests ContactsSource against People, a provider registered under the contacts authority that
 * serves rows from three fixed tables. The query enumeration must yield one Contact per people
 * row, with the phone and e-mail values from the other two tables attached to it. Without a
 * registered provider, query must throw PimException.
 */
package com.jalreto.compat.port.impl.pim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.jalreto.mcclient.QueryProvider;
import com.jalreto.compat.api.core.pim.Contact;
import com.jalreto.compat.api.core.pim.PimException;
import com.jalreto.features.AppUtils;

import java.util.Arrays;
import java.util.Enumeration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23: the PIM port enumerates the rows of the legacy contacts provider as contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSourceTest {

	/** Two people; Ann has a mobile (primary) and a work phone, Bob a home phone and an e-mail. */
	public static final class People extends QueryProvider {
		/**
		 * Every table row is laid out in COLS order, so a projected column name finds its value by
		 * its position here. PEOPLE rows stop after primary_email, so a people query must not
		 * project any later column.
		 */
		private static final String[] COLS = { "_id", "name", "number", "primary_phone", "primary_email",
				"type", "data", "person", "kind" };
		private static final Object[][] PEOPLE = { { "1", "Ann Lee", "100", "11", null },
				{ "2", "Bob", "200", "21", "31" } };
		/**
		 * The person column, index 7, ties each phone row to a people _id: rows 11 and 12 belong
		 * to Ann, and row 21 belongs to Bob.
		 */
		private static final Object[][] PHONES = { { "11", null, "100", null, null, 2, null, "1" },
				{ "12", null, "101", null, null, 3, null, "1" }, { "21", null, "200", null, null, 1, null, "2" } };
		/**
		 * Bob's one method row has _id 31, which matches his primary_email column, and carries his
		 * address in data and 1 in kind.
		 */
		private static final Object[][] METHODS = {
				{ "31", null, null, null, null, 1, "bob@example.org", "2", 1 } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The first path segment picks the table; any name other than people or phones falls
			// through to METHODS.
			String table = uri.getPathSegments().get(0);
			Object[][] rows = table.equals("people") ? PEOPLE : table.equals("phones") ? PHONES : METHODS;
			// The cursor's columns are the caller's projection, so the cursor holds exactly the
			// subset ContactsSource asks for.
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] row : rows) {
				// The row filter applies only when selection args are given, and it reads index 7.
				// People rows are too short for that index, so the people table must be queried
				// with null args.
				if (args != null && !row[7].equals(args[0]))
					continue;
				Object[] out = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					out[i] = row[Arrays.asList(COLS).indexOf(projection[i])];
				c.addRow(out);
			}
			return c;
		}
	}

	@Before
	public void setUp() {
		AppUtils.setAppContext(RuntimeEnvironment.getApplication());
	}

	/** One contact per row, each keeping its values after the cursor has moved on. */
	@Test
	public void j23_queryEnumeratesOneContactPerRow() throws Exception {
		// The provider is registered before the source is built, so the source's query reaches
		// People.
		Robolectric.setupContentProvider(People.class, "contacts");
		ContactsSource source = new ContactsSource();
		Enumeration e = source.query();
		Contact ann = (Contact) e.nextElement();
		Contact bob = (Contact) e.nextElement();
		// The enumeration holds exactly two contacts, in the order of the people rows.
		assertFalse(e.hasMoreElements());

		assertEquals("Ann Lee", ann.getFieldString(6, 0));
		// Field 15 holds Ann's two phone rows. Row 11, which her primary_phone names, comes first
		// with 0x10 | 128. Row 12 comes second with 512 and the number 101.
		assertEquals(2, ann.countValues(15));
		assertEquals(0x10 | 128, ann.getAttributes(15, 0));
		assertEquals(512, ann.getAttributes(15, 1));
		assertEquals("101", ann.getFieldString(15, 1));
		assertEquals(0, ann.getAttributes(4, 0));
		// "Ann Lee" fills the first two of five slots; the other three stay null.
		assertArrayEquals(new String[] { "Ann", "Lee", null, null, null }, ann.getFieldStringArray(7, 0));

		// Bob's only phone is row 21, with type 1, and his primary_phone also names it; its
		// attributes are expected to be 8 | 128.
		assertEquals(8 | 128, bob.getAttributes(15, 0));
		assertEquals("bob@example.org", bob.getFieldString(4, 0));
		// "Bob" has no second word, so slot 1 of his name array stays null.
		assertNull(bob.getFieldStringArray(7, 0)[1]);
		assertTrue(source.hasField(15));
		// Field 4 is reported as unsupported even though Bob's contact carries a value in it.
		assertFalse(source.hasField(4));
		source.closeAll();
	}

	/** A query the resolver cannot answer fails with a PimException. */
	@Test(expected = PimException.class)
	public void queryWithoutProviderFails() throws Exception {
		// No provider is set up in this test, so the resolver has nothing to answer the query.
		new ContactsSource().query();
	}
}
