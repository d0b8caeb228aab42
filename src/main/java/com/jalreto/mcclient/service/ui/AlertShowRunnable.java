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
            // This locks on the current dialog object. It throws when the dialog is null, and the
            // catch below then only logs.
            synchronized (dialog.dialog) {
                // cancel dialog if it is already visible
                if (dialog.dialog != null) {
                    dialog.dialog.cancel();
                    dialog.dialog = null;
                }
                
                // configure and show updated dialog
                dialog.configureDialog();
                // show() returns a new dialog instance, and later runs lock on that new instance.
                dialog.dialog = dialog.dialogBuilder.show();
            }
        } catch (Exception e) {
            AppUtils.log("FmcAlertDialog", "FmcAlertDialog failed:", e);
        }        
    }
}
