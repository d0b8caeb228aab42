package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

/**
 * Forwards OK to the owner's listener; with no listener the click does nothing.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {

    final SettingDialog owner;

    PositiveClickListener(final SettingDialog owner) {
        this.owner = owner;
    }

    /**
     * Notify the listener that the OK button has been clicked.
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        // if there is a listener then call it
        if (owner.listener != null) {
            owner.listener.onConfirm();
        }
    }
}
