package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

/**
 * Forwards Cancel to the owner's listener as onCancel; with no listener the click does nothing.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {

    final SettingDialog owner;

    NegativeClickListener(final SettingDialog owner) {
        this.owner = owner;
    }

    /**
     * Notify the listener that the cancel button has been clicked.
     */
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        if (owner.listener != null) {
            owner.listener.onCancel();
        }
    }
}
