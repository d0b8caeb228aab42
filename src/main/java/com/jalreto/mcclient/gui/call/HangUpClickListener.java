/*
 * Dialog button handler that closes the call card's dialogs and then ends the call through the SIP
 * service singleton.
 */
package com.jalreto.mcclient.gui.call;

import android.content.DialogInterface;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.SipService;

final class HangUpClickListener implements DialogInterface.OnClickListener {
    final CallCard callCard;

    HangUpClickListener(CallCard cardDialerMini) {
        this.callCard = cardDialerMini;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        CallCard.dismissDialogs(this.callCard);
        // Only IllegalStateException from endCall is caught and logged; any other exception
        // propagates out of the click.
        try {
            SipService.getInstance().endCall();
        } catch (IllegalStateException e) {
            AppUtils.log("JalretoCallCard", e);
        }
    }
}
