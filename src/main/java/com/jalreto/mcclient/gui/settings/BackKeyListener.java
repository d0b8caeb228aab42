/*
 * Lets the hardware Home or Back key act like Cancel on a FactoryResetDialog and consumes only
 * those two keys.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * <p>method called when back or home button is pressed on physical keypad</p>
 * 
 */
final class BackKeyListener implements DialogInterface.OnKeyListener {
    final FactoryResetDialog owner;

    BackKeyListener(final FactoryResetDialog owner) {
        this.owner = owner;
    }
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode,
            final KeyEvent event) {
        boolean result = false;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_HOME)
                || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // The negative listener is called directly with a null dialog and index 0, so it must
            // not rely on either argument.
            this.owner.negativeListener.onClick(null, 0);
            result = true;
        }
        return result;
    }
}
