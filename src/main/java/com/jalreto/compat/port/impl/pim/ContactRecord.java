/*
 * Builds one contact from the current row of the contacts cursor. The superclass preloads the _id,
 * name and number columns. The constructor then runs two more provider queries by the contact's
 * id: one picks a single e-mail address from its contact methods, and the other lists every phone
 * number with attribute flags. The getters serve field 15 from that phone list and field 4 from
 * the chosen e-mail, turn field 7 into a name array, and pass every other field to
 * MapCursorRecord.
 */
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

  public ContactRecord(ContactsSource source, Cursor cursor)
  {
    super(cursor, ContactsSource.FIELD_NAMES, ContactsSource.FIELD_TYPES);
    this.owner = source;
    // This runs before email and phones are set, which works because field 17 is neither 4 nor 15
    // and reads the _id value the superclass already loaded.
    String personId = getFieldString(17, 0);
    // These two columns are in the query projection but not in FIELD_TYPES, so they are read
    // straight from the cursor, which is still on this contact's row during construction.
    String primaryPhoneId = getString("primary_phone");
    String primaryEmailId = getString("primary_email");
    Uri methodsUri = Contacts.ContactMethods.CONTENT_URI;
    // Only this person's rows are fetched, and each row's _id is read so it can be compared with
    // the contact's primary e-mail id.
    Cursor methods = source.resolver.query(methodsUri, new String[] { "_id", "kind", "data" }, "person=?", new String[] { personId }, null);
    String foundEmail = null;
    int dataColumn = methods.getColumnIndex("data");
    int kindColumn = methods.getColumnIndex("kind");
    int methodIdColumn = methods.getColumnIndex("_id");
    while (methods.moveToNext())
    {
      String data = methods.getString(dataColumn);
      String kind = methods.getString(kindColumn);
      String methodId = methods.getString(methodIdColumn);
      // Each e-mail row overrides the previous one, so the last e-mail row wins
      // unless the primary matches.
      if (String.valueOf(Contacts.KIND_EMAIL).equals(kind))
        foundEmail = data;
      // the contact's primary e-mail wins
      if ((methodId != null) && (methodId.equals(primaryEmailId)))
      {
        foundEmail = data;
        break;
      }
    }
    // email stays null when the person has no e-mail row and no row matches the primary id.
    methods.close();
    this.email = foundEmail;
    Uri phonesUri = Contacts.Phones.CONTENT_URI;
    Cursor phoneRows = source.resolver.query(phonesUri, new String[] { "_id", "number", "type", "person" }, "person=?", new String[] { personId }, null);
    int numberColumn = phoneRows.getColumnIndex("number");
    int typeColumn = phoneRows.getColumnIndex("type");
    int phoneIdColumn = phoneRows.getColumnIndex("_id");
    ArrayList phoneList = new ArrayList();
    while (phoneRows.moveToNext())
    {
      String number = phoneRows.getString(numberColumn);
      int type = phoneRows.getInt(typeColumn);
      String phoneId = phoneRows.getString(phoneIdColumn);
      // map the Android phone type to attribute flags
      int attributes = 0;
      // For example, a mobile phone that is also the primary phone gets 0x10 | 128 = 0x90.
      if (type == Contacts.Phones.TYPE_MOBILE)
        attributes = 0x10;
      // The type checks are exclusive, so a number gets at most one of 0x10, 512 or 8, and a
      // number of any other type starts at 0; only the primary flag is combined with them.
      if (type == Contacts.Phones.TYPE_WORK)
        attributes |= 512;
      if (type == Contacts.Phones.TYPE_HOME)
        attributes |= 8;
      if ((phoneId != null) && (phoneId.equals(primaryPhoneId)))
        attributes |= 128;
      // Numbers keep the phone cursor's row order, and that list position is the index that
      // getAttributes and getFieldString use for field 15.
      phoneList.add(new PhoneNumber(number, attributes));
    }
    phoneRows.close();
    this.phones = phoneList;
  }

  @Override
  public final int getKind()
  {
    return 0;
  }

  @Override
  public final int countValues(int field)
  {
    // Field 15 counts the phone rows and can be zero; every other field gets the superclass count
    // of one.
    if (field == 15)
      return this.phones.size();
    return super.countValues(field);
  }

  @Override
  public final int getAttributes(int field, int index)
  {
    // An index outside the phone list makes ArrayList.get throw IndexOutOfBoundsException.
    if (field == 15)
      return ((PhoneNumber)this.phones.get(index)).getType();
    if (field == 4)
      return this.email != null ? 1 : 0;
    return super.getAttributes(field, index);
  }

  @Override
  public final String getFieldString(int field, int index)
  {
    if (field == 15)
      return ((PhoneNumber)this.phones.get(index)).getNumber();
    if (field == 4)
      return this.email;
    return super.getFieldString(field, index);
  }

  @Override
  public final String[] getFieldStringArray(int field, int index)
  {
    // For example, "Ann Lee Smith" splits at its first space into "Ann" and "Lee Smith", and the
    // last two entries of the returned array are always null.
    if (field == 7)
    {
      // split the display name at the first space
      String name = getFieldString(6, 0);
      int space = name == null ? -1 : name.indexOf(' ');
      String extraName = getFieldString(16, 0);
      String firstPart;
      String secondPart;
      if (space >= 0)
      {
        firstPart = name.substring(0, space);
        secondPart = name.substring(space + 1);
      }
      else
      {
        firstPart = name;
        // A name without a space becomes the first part only, and the second part is null; a null
        // name gives a null first part.
        secondPart = null;
      }
      return new String[] { firstPart, secondPart, extraName, null, null };
    }
    return super.getFieldStringArray(field, index);
  }
}
