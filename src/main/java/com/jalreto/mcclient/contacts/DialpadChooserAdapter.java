/*
 * Adapter for a fixed three-row chooser list: each row is inflated from dialpad_chooser_list_item
 * and shows the label and icon of the ChooserItem at that position. getCount always reports 3 and
 * getItemId returns the position itself.
 */
package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreto.features.AppUtils;
import com.nordemex.nfonclient.gui.R;

final class DialpadChooserAdapter extends BaseAdapter
{
	private static final int ITEM_COUNT = 3;
	private final ChooserItem[] items;
	private final LayoutInflater inflater;

	static final int CHOOSER_ID_FIRST = 101;
	static final int CHOOSER_ID_SECOND = 102;
	static final int CHOOSER_ID_THIRD = 103;

	private DialpadChooserAdapter(final Context context) {
	    this.items = new ChooserItem[3];
	    this.inflater = LayoutInflater.from(context);
	}
	
	public final int getCount() {
	    return 3;
	}
	
	public final Object getItem(final int n) {
	    return this.items[n];
	}
	
	public final long getItemId(final int n) {
	    return n;
	}
	
	public final View getView(final int n, View view, final ViewGroup viewGroup) {
	    if (view == null) {
	        // Views are only inflated when the list has none to recycle; a recycled row is rebound
	        // below.
	        view = (View)this.inflater.inflate(R.layout.dialpad_chooser_list_item, (ViewGroup)null);
	    }
	    // A missing item or view is logged and the row is returned unbound rather than failing the
	    // list.
	    try {
	        final TextView textView = (TextView)view.findViewById(R.id.text);
	        final ChooserItem chooserItem = this.items[n];
	        textView.setText(chooserItem.label);
	        final ImageView imageView = (ImageView)view.findViewById(R.id.icon);
	        final ChooserItem chooserItem2 = this.items[n];
	        imageView.setImageBitmap(chooserItem2.icon);
	    }
	    catch (Exception ex) {
	        AppUtils.log("TwelveKeyDialer", ex);
	    }
	    return view;
	}
}
