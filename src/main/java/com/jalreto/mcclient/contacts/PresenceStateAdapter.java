/*
 * An ArrayAdapter that shows presence-state labels in the chooser ContactsFragment opens from its
 * presence icon. Each row pairs the label at its position with the icon of the state that
 * PresenceStates.mapState returns for that position. Rows are inflated through the fragment's
 * activity and reused when recycled.
 */
package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.chat.PresenceIcons;
import com.jalreto.mcclient.chat.PresenceStates;
import com.nordemex.nfonclient.gui.R;

/**
 * Array adapter over presence-state labels; each row shows a label plus the icon for the state
 * mapped from its position.
 */
final class PresenceStateAdapter extends ArrayAdapter
{
	/**
	 * Used only to reach the activity when a new row is inflated.
	 */
	final ContactsFragment fragment;

	PresenceStateAdapter(final ContactsFragment fragment, final Context context, final String[] array) {
	    // The label array goes to the superclass, so getItem returns the label for each row
	    // position.
	    super(context, R.layout.list_item_icon, R.id.listItem, array);
	    this.fragment = fragment;
	}

	public final View getView(final int n, final View view, final ViewGroup viewGroup) {
	    View inflate;
	    if (view == null) {
	        // New rows are inflated through the fragment's activity, so this needs the fragment to
	        // be attached when a row is first built.
	        final LayoutInflater layoutInflater = (LayoutInflater)this.fragment.getActivity().getSystemService("layout_inflater");
	        // Inflated without a parent; getView sets the row's text and icon each time.
	        inflate = layoutInflater.inflate(R.layout.list_item_icon, null);
	        if (AppUtils.isTablet()) {
	            // On tablets new rows get a transparent background; recycled rows keep whatever
	            // they had.
	            inflate.setBackgroundColor(0);
	        }
	    }
	    else {
	        inflate = view;
	    }
	    final TextView textView = (TextView)inflate.findViewById(R.id.listItem);
	    // The label for row n, read from the array given to the constructor.
	    final String s = (String)this.getItem(n);
	    textView.setText(s);
	    final ImageView imageView = (ImageView)inflate.findViewById(R.id.listItemPresence);
	    // The row position is passed straight to mapState, so the order of the label array must
	    // match the presence-state codes.
	    imageView.setImageResource(PresenceIcons.getIcon(PresenceStates.mapState(n)));
	    return inflate;
	}
}
