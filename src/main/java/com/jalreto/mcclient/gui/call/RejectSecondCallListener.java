/*
 * Dialog button handler that rejects a waiting second call by dialing a fixed code through the
 * call card's SIP service.
 */
package com.jalreto.mcclient.gui.call;

import android.content.DialogInterface;

import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;

final class RejectSecondCallListener implements DialogInterface.OnClickListener {
    final CallCard callCard;

    RejectSecondCallListener(CallCard cardDialerMini) {
        this.callCard = cardDialerMini;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Without a SIP service nothing happens; if dial throws, the exception is logged and
        // callWaitingHandled stays unset, since it is set only after dial returns.
        if (this.callCard.sipService != null) {
            try {
                this.callCard.sipService.getCallManager().dial("**50", -1);
                AppLog.logWarning("toggle@callcard", "Call waiting:::reject the second call.");
                SipService.callWaitingHandled = true;
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    }
}
