/*
 * Holds one list row's label, flag and presence views, stored as the row's tag.
 */
package com.jalreto.mcclient.contacts;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
    public TextView labelView;
    public ImageView flagView;
    public ImageView presenceView;   
}
