package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Turns home and back key events into onCancel on the owner's listener.
 */
final class KeyDismissListener implements DialogInterface.OnKeyListener {

    final SettingDialog owner;

    KeyDismissListener(final SettingDialog owner) {
        this.owner = owner;
    }

    /**
     * Listen for a home or back key press.
     */
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode,
            final KeyEvent keyEvent) {
        // listen for both home and back keys
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HOME
                || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (owner.listener != null) {
                owner.listener.onCancel();
            }
        }

        // Returns false so the dialog still handles the key as usual.
        return false;
    }
}
