/*
 * Feeds AboutItem objects into a list, one About row per item. getView inflates the
 * about_info_preferences layout only when no recycled view is passed in. It caches the row's two
 * TextViews in an AboutViewHolder stored as the view tag, then fills the title and summary from
 * the item at that position, hiding whichever one is absent.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalreto.features.AppUtils;
import com.nordemex.nfonclient.gui.R;

import java.util.List;

final class AboutInfoAdapter extends ArrayAdapter {

    private final Context context;

    private final int layoutId;

    final AboutInfo owner;

    public AboutInfoAdapter(final AboutInfo aboutInfo, final Context context, final List list) {
        super(context, R.layout.about_info_preferences, list);
        owner = aboutInfo;
        this.context = context;
        layoutId = R.layout.about_info_preferences;
    }

    /**
     * Each branch sets visibility explicitly, because a recycled row may still carry the shown or
     * hidden state of the row it displayed before.
     */
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        AboutViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            // first time creation so inflate
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService("layout_inflater");
            view = inflater.inflate(layoutId, null, true);
            // set up the holder
            holder = new AboutViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.aboutTitle);
            holder.summaryView = (TextView) view.findViewById(R.id.aboutSummary);
            view.setTag(holder);
        } else {
            // A recycled view carries the holder that was set when it was first inflated, so
            // findViewById runs only once per view.
            holder = (AboutViewHolder) view.getTag();
        }
        // populate
        AboutItem item = (AboutItem) getItem(position);
        if (item != null) {
            // set the title
            if (item.titleResId > 0) {
                holder.titleView.setText(item.titleResId);
                holder.titleView.setVisibility(View.VISIBLE);
                // Only the row at position 5 has its resolved title text parsed as HTML; all other
                // titles show the plain resource text.
                if (position == 5) {
                    holder.titleView.setText(Html.fromHtml(holder.titleView.getText().toString()));
                }
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            // set the summary
            if (AppUtils.isNotEmpty(item.summary)) {
                holder.summaryView.setText(item.summary);
                holder.summaryView.setVisibility(View.VISIBLE);
            } else {
                holder.summaryView.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
