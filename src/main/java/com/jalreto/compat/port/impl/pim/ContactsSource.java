/*
 * Exposes the Contacts.People provider as a PIM contact list and wraps each row as a
 * ContactRecord. The static maps tie field codes 17, 6 and 15 to the _id, name and number columns,
 * and each column is declared as a String so that MapCursorRecord preloads it.
 */
package com.jalreto.compat.port.impl.pim;

import android.database.Cursor;
import android.provider.Contacts;

import com.jalreto.compat.api.core.app.Host;
import com.jalreto.compat.api.core.pim.ContactList;
import com.jalreto.compat.api.core.pim.PimItem;

import java.util.HashMap;
import java.util.Map;

public final class ContactsSource extends CursorSource
  implements ContactList
{
  static final Map FIELD_NAMES = new HashMap();
  static final Map FIELD_TYPES;

  static
  {
    FIELD_TYPES = new HashMap();
    FIELD_NAMES.put(Integer.valueOf(17), "_id");
    FIELD_TYPES.put("_id", String.class);
    FIELD_NAMES.put(Integer.valueOf(6), "name");
    FIELD_TYPES.put("name", String.class);
    FIELD_NAMES.put(Integer.valueOf(15), "number");
    FIELD_TYPES.put("number", String.class);
  }

  public ContactsSource()
  {
    // The projection lists primary_email and primary_phone first, then the mapped columns in
    // HashMap order; ContactRecord reads both primary ids from it.
    super("Contacts", Host.application.getContext().getContentResolver(), Contacts.People.CONTENT_URI, CursorSource.concatArrays(FIELD_NAMES.values(), new String[] { "primary_email", "primary_phone" }));
  }

  @Override
  protected final PimItem wrapCursor(Cursor cursor)
  {
    return new ContactRecord(this, cursor);
  }

  @Override
  public final boolean hasField(int field)
  {
    // Only fields 17, 6 and 15 are reported as present.
    return FIELD_NAMES.containsKey(Integer.valueOf(field));
  }
}
