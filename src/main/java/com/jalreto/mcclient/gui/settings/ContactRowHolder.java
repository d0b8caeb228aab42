/*
 * View holder caching the account text and checkbox of one presence contact row.
 */
package com.jalreto.mcclient.gui.settings;

import android.widget.CheckBox;
import android.widget.TextView;

final class ContactRowHolder {
    TextView accountText;
    CheckBox checkBox;

    private ContactRowHolder() {
    }

    ContactRowHolder(byte unused) {
        this();
    }
}
