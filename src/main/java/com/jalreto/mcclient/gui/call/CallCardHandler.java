/*
 * Routes messages posted to the call card by their what code: 0 carries a new state in arg1, 1 a
 * CallHistory in obj, and 2 a count of lost milliseconds in arg1 for the quality warning. Each
 * branch works on the shared CallCard statics and fields, and any other code goes to the base
 * Handler.
 */
package com.jalreto.mcclient.gui.call;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.signal.CallHistory;

/**
 * Handles state change, call status and call quality messages for the call card.
 */
final class CallCardHandler extends Handler {
    final CallCard callCard;

    CallCardHandler(CallCard cardDialerMini) {
        this.callCard = cardDialerMini;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            AppLog.logVerbose("JalretoCallCard", "State changed: " + msg.arg1);
            CallCard.updateCallState(this.callCard, msg.arg1);
        } else if (msg.what == 2) {
            if (this.callCard.callQualityWarning != null) {
                // The warning is shown (VISIBLE, 0) only when more than 200 ms were lost while
                // IN_CALL and no handover, reconnect or hold is active; every other case, such as
                // 250 ms while held or exactly 200 ms, falls through to GONE (8).
                if (msg.arg1 > 200 && CallCard.callState == CallState.IN_CALL) {
                    SipService.getInstance();
                    if (!SipService.isInHandover()) {
                        SipService.getInstance();
                        if (!SipService.isReconnecting() && !SipService.getInstance().isHeld()) {
                            AppLog.logWarning("JalretoCallCard", "CALL_QUALITY_UPDATED - lost ms: " + msg.arg1);
                            this.callCard.callQualityWarning.setVisibility(0);
                            return;
                        }
                    }
                }
                this.callCard.callQualityWarning.setVisibility(8);
            }
        } else if (msg.what != 1) {
            AppLog.logVerbose("JalretoCallCard", "Unknown message");
            super.handleMessage(msg);
        } else {
            // Logging has its own try so that a RemoteException from getLabel does not stop the
            // view update below.
            try {
                AppLog.logVerbose("JalretoCallCard", "Call State Received: " + ((CallHistory) msg.obj).getLabel() + ", currentState=" + CallCard.currentState);
            } catch (RemoteException e2) {
                AppUtils.log("JalretoCallCard", "Exception while processing new call state", e2);
            }
            // The view is not updated from the call status in states 7, 8 and 9
            switch (CallCard.currentState) {
                case 7:
                case 8:
                case 9:
                    break;
                default:
                    // Failures in the view update are logged and swallowed, so one bad status
                    // message does not break the handler.
                    try {
                        CallCard.updateViewFromCallStatus(this.callCard, (CallHistory) msg.obj);
                    } catch (Exception e3) {
                        AppUtils.log("JalretoCallCard", "Exception while updateViewFromCallStatus", e3);
                    }
                    break;
            }
        }
    }
}
