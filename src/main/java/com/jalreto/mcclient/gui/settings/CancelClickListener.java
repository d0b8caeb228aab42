package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

/**
 * <p>listener in case of cancel is pressed</p>
 * 
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    /**
     * Cancel does nothing extra; the dialog closes on its own when a button is pressed.
     */
    final FactoryResetDialog owner;

    CancelClickListener(final FactoryResetDialog owner) {
        this.owner = owner;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     *      int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }

}
