/*
 * Handles the OK button of the reset-done dialog: it tells the MCClient instance the reset was
 * confirmed, then cancels the dialog.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

import com.jalreto.mcclient.gui.MCClient;

final class ResetDoneListener implements DialogInterface.OnClickListener {
    final OkClickListener owner;

    ResetDoneListener(final OkClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        MCClient.getInstance().onResetConfirmed();
        dialog.cancel();
    }
}
