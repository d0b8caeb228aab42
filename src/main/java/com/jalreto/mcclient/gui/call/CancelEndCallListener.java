/*
 * Dialog button handler that cancels its dialog and then hangs up through the call card, so
 * pressing it ends the call.
 */
package com.jalreto.mcclient.gui.call;

import android.content.DialogInterface;

final class CancelEndCallListener implements DialogInterface.OnClickListener {
    final CallCard callCard;

    CancelEndCallListener(CallCard callCard) {
        this.callCard = callCard;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.callCard.hangUp();
    }
}
