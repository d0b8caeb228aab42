/*
 * Renders each CallListEntry as one call-log row and reuses inflated rows through a ViewHolder
 * kept in the row's tag. getView rebinds the same views on every call, so each visual property is
 * set in both branches. Taps end in the fragment's dialNumber. A long-press on the name opens a
 * one-item dialog whose CopyNumberListener copies the number. Rows come from addEntries, which
 * LoadTask calls after it clears the adapter.
 */
package com.jalreto.mcclient.calllog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.contacts.ContactLookup;
import com.nordemex.nfonclient.gui.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Rows for the call log. The call icon's click and long-click and the name's long-click read the
 * row's CallListEntry from the view tag.
 */
final class CallHistoryAdapter extends ArrayAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Supplies phoneTypeLabels and dialNumber, and its activity hosts the copy dialog.
     */
    final CallHistoryFragment fragment;
    Context context;
    int layoutResId;

    /**
     * getView inflates layoutResId itself, so the layout handed to ArrayAdapter only matters to
     * the superclass.
     */
    public CallHistoryAdapter(CallHistoryFragment callLogFragment, Context context) {
        super(context, R.layout.recent_calls_list_item);
        this.layoutResId = R.layout.recent_calls_list_item;
        this.fragment = callLogFragment;
        this.context = context;
    }

    private static CharSequence formatTime(long time) {
        CharSequence label;
        long now = System.currentTimeMillis();
        if ((now - time) > DateUtils.DAY_IN_MILLIS) {
            if (DateFormat.is24HourFormat(CallHistoryFragment.instance.getActivity())) {
                SimpleDateFormat df = new SimpleDateFormat("H:mm");
                label = df.format(time);
            } else {
                SimpleDateFormat df = new SimpleDateFormat("h:mmaa");
                label = df.format(time);
            }
        } else {
            label = DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        }
        return label;
    }

    private static CharSequence formatRelativeTime(long time) {
        long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /**
     * Appends in list order; an element that is not a CallListEntry throws ClassCastException
     * partway through. It does not clear first, so callers clear the adapter before calling it.
     */
    public final void addEntries(List callEntries2) {
        for (Object ce : callEntries2) {
            final CallListEntry e = (CallListEntry) ce;
            add(e);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // The listeners are attached only when a row is first inflated, because this adapter
        // serves as the listener for every row; only the tags change between bindings.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, null, true);
            holder = new ViewHolder();
            holder.dateView = (TextView) view.findViewById(R.id.date);
            holder.labelView = (TextView) view.findViewById(R.id.label);
            holder.numberView = (TextView) view.findViewById(R.id.number);
            holder.nameView = (TextView) view.findViewById(R.id.line1);
            holder.iconView = (ImageView) view.findViewById(R.id.call_type_icon);
            holder.callIconView = view.findViewById(R.id.call_icon);
            holder.callIconView.setOnClickListener(this);
            holder.callIconView.setOnLongClickListener(this);
            holder.nameView.setOnLongClickListener(this);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final CallListEntry entry = (CallListEntry) getItem(position);
        // Both tags must be reset on every bind; otherwise a recycled row would dial or copy the
        // number of the entry it showed before.
        holder.callIconView.setTag(entry);
        holder.nameView.setTag(entry);
        // Relative to now at minute resolution with abbreviated units, for example a call three
        // minutes old shows as "3 min. ago".
        holder.dateView.setText(DateUtils.getRelativeTimeSpanString(entry.date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        // A named entry shows the name at the top with its type label and formatted number below.
        // Without a name, the formatted number moves into the name slot, is centred vertically,
        // and the other two views are hidden.
        if (AppUtils.isNotEmpty(entry.name)) {
            holder.nameView.setText(entry.name);
            holder.labelView.setText(ContactLookup.getTypeLabel(entry.numberType, fragment.phoneTypeLabels));
            holder.numberView.setText(PhoneNumberUtils.formatNumber(entry.number));
            holder.nameView.setGravity(Gravity.TOP);
            // A numberType of 0 hides the label instead of showing an empty one.
            if (entry.numberType != 0) {
                holder.labelView.setVisibility(View.VISIBLE);
            } else {
                holder.labelView.setVisibility(View.GONE);
            }
            holder.numberView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setText(PhoneNumberUtils.formatNumber(entry.number));
            holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
            holder.labelView.setVisibility(View.GONE);
            holder.numberView.setVisibility(View.GONE);
        }
        // Types 1, 2 and 3 pick the incoming, outgoing and missed icons. Any other type leaves
        // whatever icon the recycled row last held.
        switch (entry.type) {
            case 1: // incoming
                holder.iconView.setImageResource(R.drawable.ic_call_incoming_holo_dark);
                break;
            case 2: // outgoing
                holder.iconView.setImageResource(R.drawable.ic_call_outgoing_holo_dark);
                break;
            case 3: // missed
                holder.iconView.setImageResource(R.drawable.ic_call_missed_holo_dark);
                break;
            default:
                break;
        }
        // The typeface is set in both branches so that a recycled row that was new does not stay
        // bold.
        if (entry.isNew) { // new entry
            holder.nameView.setTypeface(null, Typeface.BOLD);
            holder.numberView.setTypeface(null, Typeface.BOLD);
        } else {
            holder.nameView.setTypeface(null, Typeface.NORMAL);
            holder.numberView.setTypeface(null, Typeface.NORMAL);
        }
        return view;
    }

    @Override
    public final void onClick(View view) {
        // Only the call icon has this listener, but the id check keeps other views from being read
        // as entries.
        if (view.getId() == R.id.call_icon) {
            final CallListEntry callEntry = ((CallListEntry) view.getTag());
            fragment.dialNumber(callEntry.number, false);
        }
    }


    /**
     * Returns true only when a long-press on the call icon reached dialNumber successfully. The
     * name long-press returns false even though it shows a dialog.
     */
    @Override
    public final boolean onLongClick(View view) {
        boolean dialed = false;
        if (view.getId() == R.id.call_icon) {
            final CallListEntry callEntry = ((CallListEntry) view.getTag());
            // pressAndHold true makes the fragment show dial options instead of dialing at once.
            dialed = fragment.dialNumber(callEntry.number, true);
        } else if (view.getId() == R.id.line1) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            // The name view is passed because its tag holds the row's entry, which the listener
            // reads when the item is chosen.
            builder.setItems(new String[]{fragment.getActivity().getString(R.string.copy_to_clipboard)}, new CopyNumberListener(this, view));
            final Dialog dialog = builder.create();
            dialog.show();
        }
        return dialed;
    }


}
