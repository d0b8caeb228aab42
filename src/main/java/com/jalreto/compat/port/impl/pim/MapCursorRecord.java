package com.jalreto.compat.port.impl.pim;

import android.database.Cursor;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapCursorRecord extends CursorRecord
{
  private Map values;

  public MapCursorRecord(Cursor paramCursor, Map paramMap1, Map paramMap2)
  {
    super(paramCursor, paramMap1);
    // Values are copied when the record is built, so they survive later cursor moves.
    this.values = new HashMap(paramMap2.size());
    loadValues(paramMap2);
  }

  // reads every column up front, converted by its declared type
  private void loadValues(Map paramMap)
  {
    Iterator localIterator = paramMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      Class localClass = (Class)paramMap.get(str);
      Object localObject;
      if (localClass == String.class)
        localObject = super.getString(str);
      else if (localClass == String[].class)
        localObject = super.getStringArray(str);
      else if (localClass == Date.class)
        localObject = Long.valueOf(super.getLong(str));
      else
        localObject = null;
      this.values.put(str, localObject);
    }
  }

  @Override
  public final long getDate(int paramInt)
  {
    // Throws NullPointerException if the field was not loaded as a Date.
    return ((Long)this.values.get(getColumnName(paramInt))).longValue();
  }

  @Override
  public String getFieldString(int paramInt1, int paramInt2)
  {
    // Fields not in the type map come back null rather than being read from the cursor.
    return (String)this.values.get(getColumnName(paramInt1));
  }

  @Override
  public String[] getFieldStringArray(int paramInt1, int paramInt2)
  {
    return ((String[])this.values.get(getColumnName(paramInt1)));
  }
}
