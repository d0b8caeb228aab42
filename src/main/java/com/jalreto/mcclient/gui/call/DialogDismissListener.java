/*
 * Dialog button handler that dismisses the clicked dialog only when it is non-null and still
 * showing; the cast assumes an android Dialog behind the interface.
 */
package com.jalreto.mcclient.gui.call;

import android.app.Dialog;
import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final CallCard callCard;

    DialogDismissListener(CallCard cardDialerMini) {
        this.callCard = cardDialerMini;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        if (dialog != null && ((Dialog) dialog).isShowing()) {
            dialog.dismiss();
        }
    }
}
