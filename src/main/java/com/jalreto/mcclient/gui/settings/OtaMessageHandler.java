/*
 * Turns messages posted to its looper into OTA status output, keyed by message.what from 0 to 4.
 * It reads the context, dialog listener, status listener and handler of the shared
 * OtaDownloadHelper. Status text goes to the status listener when one is set, and otherwise into a
 * message dialog. Code 1 also queues code 4 when OTA is enabled, and code 4 starts SIP service
 * activation when the service connector reports it is needed. Other what values are ignored.
 */
package com.jalreto.mcclient.gui.settings;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.gui.ServiceConnector;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

final class OtaMessageHandler extends Handler {
    final OtaDownloadHelper otaHelper;

    OtaMessageHandler(OtaDownloadHelper otaDownloadHelper, Looper looper) {
        super(looper);
        this.otaHelper = otaDownloadHelper;
    }

    /**
     * Synchronized on the handler object. For codes 0 and 1, message.obj is cast to String without
     * a check, so it must hold one.
     */
    @Override
    public final synchronized void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // The current epoch time in milliseconds is stored as a decimal string before the
                // dialog appears.
                SettingsStore.saveOtaTimestamp(this.otaHelper.context, "" + System.currentTimeMillis());
                AppUtils.showMessage(this.otaHelper.context, (String) message.obj, this.otaHelper.dialogListener);
                return;
            case 1:
                if (AppUtils.isOtaEnabled()) {
                    // Queues code 4 on the helper's handler, so the activation check runs as its
                    // own later message instead of inside this one.
                    this.otaHelper.handler.sendEmptyMessage(4);
                }
                if (this.otaHelper.statusListener != null) {
                    this.otaHelper.statusListener.onStatusChanged((String) message.obj);
                    return;
                } else {
                    AppUtils.showMessage(this.otaHelper.context, (String) message.obj, this.otaHelper.dialogListener);
                    return;
                }
            case 2:
                AppUtils.cancelOta(this.otaHelper.context);
                return;
            case 3:
                if (this.otaHelper.statusListener != null) {
                    // The build check picks which of two empty-result strings is reported, both
                    // here through the listener and below in the dialog.
                    this.otaHelper.statusListener.onStatusChanged(AppUtils.isNfonBuild() ? this.otaHelper.context.getString(R.string.ota_empty_nfon) : this.otaHelper.context.getString(R.string.ota_empty));
                    return;
                } else {
                    if (AppUtils.isNfonBuild())
                    {
                        AppUtils.showMessage(this.otaHelper.context, this.otaHelper.context.getString(R.string.ota_empty_nfon), this.otaHelper.dialogListener);
                        return;
                    }
                    AppUtils.showMessage(this.otaHelper.context, this.otaHelper.context.getString(R.string.ota_empty), this.otaHelper.dialogListener);
                    return;
                }
            case 4:
                if (AppUtils.isOtaEnabled()) {
                    boolean z = false;
                    // A failed query is logged and treated as "no activation needed".
                    try {
                        z = ServiceConnector.getInstance().isActivationNeeded();
                    } catch (Exception exception) {
                        AppUtils.log("OtaDownloadHelper", exception);
                    }
                    if (z) {
                        AppUtils.log("OtaDownloadHelper", "activationNeeded.", LogLevel.DEBUG);
                        try {
                            SipService.getInstance().activate();
                        } catch (Exception exception) {
                            AppUtils.log("OtaDownloadHelper", exception);
                        }
                    }
                    return;
                }
                return;
        }
    }
}
