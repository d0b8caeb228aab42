package com.jalreto.compat.port.impl.pim;

import android.database.Cursor;

import com.jalreto.compat.api.core.pim.PimItem;

import java.util.Map;

/**
 * Reads fields from the current row of a shared cursor, so its values change whenever the cursor
 * moves.
 */
public class CursorRecord
  implements PimItem
{
  private Cursor cursor;
  private Map columnNames;

  public CursorRecord(Cursor paramCursor, Map paramMap)
  {
    this.cursor = paramCursor;
    this.columnNames = paramMap;
  }

  private int columnIndex(int paramInt)
  {
    String str = getColumnName(paramInt);
    // Throws instead of passing a null name on to the cursor.
    if (str == null)
      throw new NullPointerException("no column name for field " + paramInt);
    // This private helper is not called anywhere in this class.
    return this.cursor.getColumnIndex(str);
  }

  @Override
  public int countValues(int paramInt)
  {
    return 1;
  }

  @Override
  public int getAttributes(int paramInt1, int paramInt2)
  {
    return 0;
  }

  public final long getLong(String paramString)
  {
    return this.cursor.getLong(this.cursor.getColumnIndex(paramString));
  }

  @Override
  public long getDate(int paramInt)
  {
    return getLong(getColumnName(paramInt));
  }

  @Override
  public String getFieldString(int paramInt1, int paramInt2)
  {
    // getColumnIndex returns -1 for an unknown column, and reading that index fails inside the
    // cursor.
    return getString(getColumnName(paramInt1));
  }

  public final String getString(String paramString)
  {
    return this.cursor.getString(this.cursor.getColumnIndex(paramString));
  }

  protected final String getColumnName(int paramInt)
  {
    return (String)this.columnNames.get(Integer.valueOf(paramInt));
  }

  @Override
  public String[] getFieldStringArray(int paramInt1, int paramInt2)
  {
    return getStringArray(getColumnName(paramInt1));
  }

  public final String[] getStringArray(String paramString)
  {
    return new String[] { getString(paramString) };
  }
}
