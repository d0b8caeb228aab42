/*
 * Turns each cursor row, starting from the first, into a PimItem through the owning source's
 * wrapCursor; an empty cursor yields no elements.
 */
package com.jalreto.compat.port.impl.pim;

import android.database.Cursor;

import com.jalreto.compat.api.core.pim.PimItem;

import java.util.Enumeration;

final class CursorEnumeration
  implements Enumeration
{
  private Cursor cursor;
  final CursorSource owner;

  public CursorEnumeration(CursorSource paramCursorSource, Cursor paramCursor)
  {
    this.owner = paramCursorSource;
    this.cursor = paramCursor;
    paramCursor.moveToFirst();
  }

  @Override
  public final boolean hasMoreElements()
  {
    return !this.cursor.isAfterLast();
  }

  @Override
  public final Object nextElement()
  {
    // The item is built before the cursor advances, so it wraps the current row.
    PimItem localPimItem = this.owner.wrapCursor(this.cursor);
    this.cursor.moveToNext();
    return localPimItem;
  }
}
