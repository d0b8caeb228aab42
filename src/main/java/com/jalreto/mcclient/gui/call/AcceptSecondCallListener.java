/*
 * Dialog button handler that accepts a waiting second call by dialing the dial string of the
 * feature named "Toggle" through the call card's SIP service.
 */
package com.jalreto.mcclient.gui.call;

import android.content.DialogInterface;

import com.jalreto.features.FeatureManager;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;

final class AcceptSecondCallListener implements DialogInterface.OnClickListener {
    final CallCard callCard;

    AcceptSecondCallListener(CallCard cardDialerMini) {
        this.callCard = cardDialerMini;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // With no SIP service the click does nothing; any failure, including a missing feature, is
        // logged and leaves callWaitingHandled unset, because the flag is set only after dial
        // returns.
        if (this.callCard.sipService != null) {
            try {
                this.callCard.sipService.getCallManager().dial(FeatureManager.findFeatureByName("Toggle").getDialString(), -1);
                AppLog.logWarning("toggle@callcard", "Call waiting:::accept the second call.");
                SipService.callWaitingHandled = true;
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    }
}
