/*
 * Closes the progress dialog and then finishes the FmcProgressDialog activity owned by a
 * ProgressStateListener. Any exception is logged rather than passed on.
 */
package com.jalreto.mcclient.service.ui;

import com.jalreto.features.AppUtils;

final class DismissRunnable implements Runnable {
    final ProgressStateListener listener;

    DismissRunnable(ProgressStateListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            // dismissProgress only acts when the dialog is showing, so this step is harmless if it
            // was already closed.
            listener.progressDialog.dismissProgress();
            listener.progressDialog.finish();
        } catch (Exception e) {
            AppUtils.log("FmcProgressDialog", e);
        }
    }
}
