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

  protected CursorSource(String paramString, ContentResolver paramContentResolver, Uri paramUri, String[] paramArrayOfString)
  {
    this.name = paramString;
    this.resolver = paramContentResolver;
    this.uri = paramUri;
    this.projection = paramArrayOfString;
    this.cursors = new ArrayList();
  }

  private static String[] toArray(Collection paramCollection)
  {
    return concatArrays(paramCollection, new String[0]);
  }

  public static final String[] concatArrays(Collection paramCollection, String[] paramArrayOfString)
  {
    // The extra names come first and the collection's values after them, for example
    // {primary_email, primary_phone, _id, name, number} in HashMap order.
    String[] arrayOfString = new String[paramCollection.size() + paramArrayOfString.length];
    System.arraycopy(paramArrayOfString, 0, arrayOfString, 0, paramArrayOfString.length);
    int i = paramArrayOfString.length;
    Iterator localIterator = paramCollection.iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      arrayOfString[i] = str;
      i++;
    }
    return arrayOfString;
  }

  protected abstract PimItem wrapCursor(Cursor paramCursor);

  @Override
  public final void closeAll()
  {
    // Closes every cursor that query opened, which ends any enumerations still using them.
    Iterator localIterator = this.cursors.iterator();
    while (localIterator.hasNext())
      ((Cursor)localIterator.next()).close();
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
    // A null cursor means the query failed; the message lists the projection separated by commas.
    Cursor localCursor = this.resolver.query(this.uri, this.projection, null, null, null);
    if (localCursor == null)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      for (int i = 0; i < this.projection.length; i++)
      {
        localStringBuilder.append(this.projection[i]);
        if (i < -1 + this.projection.length)
          localStringBuilder.append(", ");
      }
      throw new PimException("invalid query " + this.uri.toString() + " " + localStringBuilder);
    }
    // Each query's cursor is kept so closeAll can close it.
    this.cursors.add(localCursor);
    return new CursorEnumeration(this, localCursor);
  }
}
