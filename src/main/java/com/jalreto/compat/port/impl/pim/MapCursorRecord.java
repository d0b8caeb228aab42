/*
 * Copies a cursor row into a map at construction, reading each column named in the type map and
 * converting it by its declared class. The field getters then read that map instead of the cursor,
 * so they keep returning this row's values after the cursor moves on; a field with no mapped
 * column yields null.
 */
package com.jalreto.compat.port.impl.pim;

import android.database.Cursor;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapCursorRecord extends CursorRecord
{
  private Map values;

  public MapCursorRecord(Cursor cursor, Map columnNames, Map columnTypes)
  {
    super(cursor, columnNames);
    this.values = new HashMap(columnTypes.size());
    loadValues(columnTypes);
  }

  // reads every column up front, converted by its declared type
  private void loadValues(Map columnTypes)
  {
    Iterator columns = columnTypes.keySet().iterator();
    while (columns.hasNext())
    {
      String column = (String)columns.next();
      Class type = (Class)columnTypes.get(column);
      Object value;
      // String, String[] and Date columns are converted, with a Date kept as the Long from
      // getLong; a column of any other declared type is stored as null.
      if (type == String.class)
        value = super.getString(column);
      else if (type == String[].class)
        value = super.getStringArray(column);
      else if (type == Date.class)
        value = Long.valueOf(super.getLong(column));
      else
        value = null;
      this.values.put(column, value);
    }
  }

  @Override
  public final long getDate(int field)
  {
    // Throws when the field's column was not loaded as a Date, because the stored value is then
    // null or not a Long.
    return ((Long)this.values.get(getColumnName(field))).longValue();
  }

  @Override
  public String getFieldString(int field, int index)
  {
    return (String)this.values.get(getColumnName(field));
  }

  @Override
  public String[] getFieldStringArray(int field, int index)
  {
    return ((String[])this.values.get(getColumnName(field)));
  }
}
