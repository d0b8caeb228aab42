package com.jalreto.mcclient.gui.settings;

import android.widget.TextView;

/**
 * View holder class for the About tab.
 *
 */
final class AboutViewHolder {

    /**
     * View holding the title.
     */
    TextView titleView;

    /**
     * View holding the summary.
     */
    TextView summaryView;
}
