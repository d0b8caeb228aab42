/*
 * Renders the presence-state names as list rows, each with a matching icon. A row's text is
 * items[position]. Its icon comes from mapping the same position through PresenceStates.mapState
 * and PresenceIcons.getIcon, so the items array must follow that state order.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreto.mcclient.chat.PresenceIcons;
import com.jalreto.mcclient.chat.PresenceStates;
import com.nordemex.nfonclient.gui.R;

/**
 * 
 * Adapter managing presence data
 *
 */
final class PresenceListAdapter extends ArrayAdapter<String> {
    // Owner
    final IMSettings owner;

    // Constructor
    PresenceListAdapter(final IMSettings owner, final Context context, final String[] items) {
        super(context, R.layout.list_item_icon, R.id.listItem, items);
        this.owner = owner;
    }

    // Method gets view
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A row is inflated only when no recycled view is offered; a reused view gets its text and
        // icon replaced below.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_item_icon, null);
        }
        ((TextView)v.findViewById(R.id.listItem)).setText(getItem(position));
            
        final ImageView icon = (ImageView)v.findViewById(R.id.listItemPresence);
        final int presenceState = PresenceStates.mapState(position);
        icon.setImageResource(PresenceIcons.getIcon(presenceState));
        return v;
    }
} // PresenceListAdapter
