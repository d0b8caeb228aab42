/*
 * Dialog button handler that first closes the call card's dialogs through CallCard.dismissDialogs,
 * then cancels the clicked dialog itself, so its cancel listeners fire.
 */
package com.jalreto.mcclient.gui.call;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final CallCard callCard;

    CancelClickListener(CallCard cardDialerMini) {
        this.callCard = cardDialerMini;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        CallCard.dismissDialogs(this.callCard);
        dialog.cancel();
    }
}
