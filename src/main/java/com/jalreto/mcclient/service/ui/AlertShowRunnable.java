package com.jalreto.mcclient.service.ui;

import com.jalreto.features.AppUtils;

final class AlertShowRunnable implements Runnable {
    final FmcAlertDialog dialog;

    AlertShowRunnable(FmcAlertDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            // This locks on the owning FmcAlertDialog, which stays the same object across runs
            // even while no dialog is shown.
            synchronized (dialog) {
                // cancel dialog if it is already visible
                if (dialog.dialog != null) {
                    dialog.dialog.cancel();
                    dialog.dialog = null;
                }
                
                // configure and show updated dialog
                dialog.configureDialog();
                // show() returns a new dialog instance; later runs still lock on the same owner.
                dialog.dialog = dialog.dialogBuilder.show();
            }
        } catch (Exception e) {
            AppUtils.log("FmcAlertDialog", "FmcAlertDialog failed:", e);
        }        
    }
}
