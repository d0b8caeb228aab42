/*
 * Passes SIP service callbacks on to an FmcProgressDialog. Only onError acts: states 7, 8 and 9
 * schedule a DismissRunnable 3500 ms later, and if scheduling throws, the dialog is closed at
 * once. The other callbacks do nothing.
 */
package com.jalreto.mcclient.service.ui;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.DelayedRunner;
import com.jalreto.mcclient.service.SipServiceListenerStub;
import com.jalreto.mcclient.service.signal.CallHistory;

final class ProgressStateListener extends SipServiceListenerStub {
    final FmcProgressDialog progressDialog;

    ProgressStateListener(FmcProgressDialog dialog) {
        super();
        this.progressDialog = dialog;
    }

    @Override
    public final void onStarted() {
        // unused
    }

    @Override
    public final void onError(final int errorCode, String errorText) {
        AppLog.logVerbose("FmcProgressDialog", "New state: " + errorCode);
        // FmcProgressDialog.onConnectionChanged also calls this with 8 when the service is not
        // started, which takes the same delayed-close path.
        if (errorCode == 8 || errorCode == 7 || errorCode == 9) {
            try {
                // The 3500 ms delay keeps the progress dialog visible for about 3.5 seconds after
                // the final state.
                new DelayedRunner().postDelayed(new DismissRunnable(this), 3500L);
            } catch (Exception e) {
                AppUtils.log("FmcProgressDialog", e);
                // Fallback: closes the dialog and finishes the activity right away on the calling
                // thread.
                progressDialog.dismissProgress();
                progressDialog.finish();
            }
        }
    }

    @Override
    public final void onSessionCreated(CallHistory callHistory) {
        // unused
    }

    @Override
    public final void onMessage(String message) {
        // unused
    }

    @Override
    public final void onStateChanged(boolean telephonyActive) {
        //unused
    }

    @Override
    public final void onStopped() {
        // unused
    }
}
