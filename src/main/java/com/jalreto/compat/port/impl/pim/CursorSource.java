/*
 * Base for PIM lists backed by a content provider. It stores the resolver, URI and projection, and
 * each query runs an unfiltered query and returns an enumeration that calls the subclass's
 * wrapCursor for every row. Each cursor that query opens is recorded and stays open until closeAll
 * closes them all and clears the list.
 */
package com.jalreto.compat.port.impl.pim;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.jalreto.compat.api.core.pim.PimException;
import com.jalreto.compat.api.core.pim.PimItem;
import com.jalreto.compat.api.core.pim.PimList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public abstract class CursorSource
  implements PimList
{
  private Collection cursors;
  private String name;
  protected ContentResolver resolver;
  private String[] projection;
  private Uri uri;

  protected CursorSource(String name, ContentResolver resolver, Uri uri, String[] projection)
  {
    this.name = name;
    this.resolver = resolver;
    this.uri = uri;
    this.projection = projection;
    this.cursors = new ArrayList();
  }

  private static String[] toArray(Collection values)
  {
    return concatArrays(values, new String[0]);
  }

  public static final String[] concatArrays(Collection values, String[] first)
  {
    // first goes at the front, then values in iteration order; for values {a, b} and first {x} the
    // result is {x, a, b}.
    String[] result = new String[values.size() + first.length];
    System.arraycopy(first, 0, result, 0, first.length);
    int i = first.length;
    Iterator iterator = values.iterator();
    while (iterator.hasNext())
    {
      result[i] = (String)iterator.next();
      i++;
    }
    return result;
  }

  protected abstract PimItem wrapCursor(Cursor cursor);

  @Override
  public final void closeAll()
  {
    Iterator iterator = this.cursors.iterator();
    while (iterator.hasNext())
      ((Cursor)iterator.next()).close();
    this.cursors.clear();
  }

  @Override
  public final String getName()
  {
    return this.name;
  }

  @Override
  public final Enumeration query()
    throws PimException
  {
    Cursor cursor = this.resolver.query(this.uri, this.projection, null, null, null);
    if (cursor == null)
    {
      StringBuilder columns = new StringBuilder();
      for (int i = 0; i < this.projection.length; i++)
      {
        columns.append(this.projection[i]);
        // The last column gets no separator, so {"_id", "name"} becomes "_id, name".
        if (i < -1 + this.projection.length)
          columns.append(", ");
      }
      throw new PimException("invalid query " + this.uri.toString() + " " + columns);
    }
    // Recorded so closeAll can close it later; the enumeration keeps reading from it until then.
    this.cursors.add(cursor);
    return new CursorEnumeration(this, cursor);
  }
}
