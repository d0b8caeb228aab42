/*
 * Reads PIM field values from the row the wrapped cursor is currently on, mapping an integer field
 * code to a column name through the supplied map. By default every field has one value and no
 * attributes, and subclasses override the field getters to serve values in another way.
 */
package com.jalreto.compat.port.impl.pim;

import android.database.Cursor;

import com.jalreto.compat.api.core.pim.PimItem;

import java.util.Map;

public class CursorRecord
  implements PimItem
{
  private Cursor cursor;
  private Map columnNames;

  public CursorRecord(Cursor cursor, Map columnNames)
  {
    this.cursor = cursor;
    this.columnNames = columnNames;
  }

  private int columnIndex(int field)
  {
    // Throws with the field code named in the message rather than passing a null column name to
    // getColumnIndex.
    String column = getColumnName(field);
    if (column == null)
      throw new NullPointerException("no column name for field " + field);
    return this.cursor.getColumnIndex(column);
  }

  @Override
  public int countValues(int field)
  {
    return 1;
  }

  @Override
  public int getAttributes(int field, int index)
  {
    return 0;
  }

  public final long getLong(String column)
  {
    return this.cursor.getLong(this.cursor.getColumnIndex(column));
  }

  @Override
  public long getDate(int field)
  {
    return getLong(getColumnName(field));
  }

  @Override
  public String getFieldString(int field, int index)
  {
    return getString(getColumnName(field));
  }

  public final String getString(String column)
  {
    return this.cursor.getString(this.cursor.getColumnIndex(column));
  }

  protected final String getColumnName(int field)
  {
    return (String)this.columnNames.get(Integer.valueOf(field));
  }

  @Override
  public String[] getFieldStringArray(int field, int index)
  {
    return getStringArray(getColumnName(field));
  }

  public final String[] getStringArray(String column)
  {
    // Wraps the single column value in a one-element array.
    return new String[] { getString(column) };
  }
}
