/*
 * Dialog click handler with an empty onClick, so a button wired to it gets only the dialog's
 * default behaviour and changes nothing.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    final SipSettingsActivity activity;

    NoOpClickListener(final SipSettingsActivity sipSettingsActivity) {
        this.activity = sipSettingsActivity;
    }

    /**
     * Dummy click listener.
     */
    public final void onClick(final DialogInterface dialogInterface, final int i) {
    }
}
