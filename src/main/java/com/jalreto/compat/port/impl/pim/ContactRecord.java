package com.jalreto.compat.port.impl.pim;

import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

import com.jalreto.compat.api.core.pim.Contact;

import java.util.ArrayList;

final class ContactRecord extends MapCursorRecord
  implements Contact
{
  final ContactsSource owner;
  private String email;
  private ArrayList phones;

  public ContactRecord(ContactsSource paramContactsSource, Cursor paramCursor)
  {
    // Two extra queries run per record, one for contact methods and one for phones.
    super(paramCursor, ContactsSource.FIELD_NAMES, ContactsSource.FIELD_TYPES);
    this.owner = paramContactsSource;
    String str1 = getFieldString(17, 0);
    String str2 = getString("primary_phone");
    String str3 = getString("primary_email");
    Uri localUri1 = Contacts.ContactMethods.CONTENT_URI;
    Cursor localCursor1 = paramContactsSource.resolver.query(localUri1, new String[] { "_id", "kind", "data" }, "person=?", new String[] { str1 }, null);
    String str4 = null;
    int i = localCursor1.getColumnIndex("data");
    int j = localCursor1.getColumnIndex("kind");
    int k = localCursor1.getColumnIndex("_id");
    while (localCursor1.moveToNext())
    {
      String str5 = localCursor1.getString(i);
      String str6 = localCursor1.getString(j);
      String str7 = localCursor1.getString(k);
      // Each e-mail row overrides the previous one, so the last e-mail row wins
      // unless the primary matches.
      if (String.valueOf(Contacts.KIND_EMAIL).equals(str6))
        str4 = str5;
      // the contact's primary e-mail wins
      if ((str7 != null) && (str7.equals(str3)))
      {
        str4 = str5;
        break;
      }
    }
    localCursor1.close();
    this.email = str4;
    Uri localUri2 = Contacts.Phones.CONTENT_URI;
    Cursor localCursor2 = paramContactsSource.resolver.query(localUri2, new String[] { "_id", "number", "type", "person" }, "person=?", new String[] { str1 }, null);
    int m = localCursor2.getColumnIndex("number");
    int n = localCursor2.getColumnIndex("type");
    int i1 = localCursor2.getColumnIndex("_id");
    ArrayList localArrayList = new ArrayList();
    while (localCursor2.moveToNext())
    {
      String str8 = localCursor2.getString(m);
      int i2 = localCursor2.getInt(n);
      String str9 = localCursor2.getString(i1);
      // map the Android phone type to attribute flags
      int i3 = 0;
      // For example, a type-2 phone that is also the primary phone gets 0x10 | 128 = 0x90.
      if (i2 == 2)
        i3 = 0x10;
      if (i2 == 3)
        i3 |= 512;
      if (i2 == 1)
        i3 |= 8;
      if ((str9 != null) && (str9.equals(str2)))
        i3 |= 128;
      localArrayList.add(new PhoneNumber(str8, i3));
    }
    localCursor2.close();
    this.phones = localArrayList;
  }

  @Override
  public final int getKind()
  {
    return 0;
  }

  @Override
  public final int countValues(int paramInt)
  {
    if (paramInt == 15)
      return this.phones.size();
    return super.countValues(paramInt);
  }

  @Override
  public final int getAttributes(int paramInt1, int paramInt2)
  {
    // The index must be below countValues(15), otherwise get throws.
    if (paramInt1 == 15)
      return ((PhoneNumber)this.phones.get(paramInt2)).getType();
    if (paramInt1 == 4)
      return this.email != null ? 1 : 0;
    return super.getAttributes(paramInt1, paramInt2);
  }

  @Override
  public final String getFieldString(int paramInt1, int paramInt2)
  {
    if (paramInt1 == 15)
      return ((PhoneNumber)this.phones.get(paramInt2)).getNumber();
    if (paramInt1 == 4)
      return this.email;
    return super.getFieldString(paramInt1, paramInt2);
  }

  @Override
  public final String[] getFieldStringArray(int paramInt1, int paramInt2)
  {
    if (paramInt1 == 7)
    {
      // split the display name at the first space
      String str1 = getFieldString(6, 0);
      int i = str1 == null ? -1 : str1.indexOf(' ');
      // Field 16 has no entry in the column map, so this lookup returns null.
      String str2 = getFieldString(16, 0);
      String str3;
      String str4;
      if (i >= 0)
      {
        str3 = str1.substring(0, i);
        str4 = str1.substring(i + 1);
      }
      else
      {
        str3 = str1;
        // A name without a space becomes the first part only, and the second part is null; a null
        // name gives a null first part.
        str4 = null;
      }
      return new String[] { str3, str4, str2, null, null };
    }
    return super.getFieldStringArray(paramInt1, paramInt2);
  }
}
