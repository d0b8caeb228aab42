/*
 * Fills the call-type picker dialog: each row shows a label from callTypes and an icon chosen by
 * position. Position 0 hides the icon, and positions 1 to 3 show the incoming, outgoing and missed
 * icons that the call log uses. The icon depends only on position, so the order of the callTypes
 * array decides which label gets which icon.
 */
package com.jalreto.mcclient.calllog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreto.features.AppUtils;
import com.nordemex.nfonclient.gui.R;

final class CallTypeAdapter extends ArrayAdapter {

    final CallHistoryFragment fragment;

    CallTypeAdapter(CallHistoryFragment callLogFragment, Context context, String[] callTypes) {
        super(context, R.layout.list_item_icon, R.id.listItem, callTypes);
        fragment = callLogFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; a new one is inflated and, where AppUtils says so,
        // given a transparent background.
        if (convertView != null)
            ;
        else {
            LayoutInflater layoutinflater = (LayoutInflater)fragment.getActivity().getSystemService("layout_inflater");
            convertView = layoutinflater.inflate(R.layout.list_item_icon, null);
            if(AppUtils.useTransparentBackground()) {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

        }
        String item = (String)getItem(position);
        TextView label = (TextView) convertView.findViewById(R.id.listItem);
        label.setText(item);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.listItemPresence);
        // For positions above 3 the image is left as the reused view had it.
        switch (position) {
            case 0:
                // INVISIBLE keeps the icon's space, so the "all" label lines up with the others.
                imageView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                imageView.setImageResource(R.drawable.ic_call_incoming_holo_dark);
                imageView.setVisibility(View.VISIBLE);
                break;
            case 2:
                imageView.setImageResource(R.drawable.ic_call_outgoing_holo_dark);
                imageView.setVisibility(View.VISIBLE);
                break;
            case 3:
                imageView.setImageResource(R.drawable.ic_call_missed_holo_dark);
                imageView.setVisibility(View.VISIBLE);
                break;
        }
        return convertView;
    }
}
