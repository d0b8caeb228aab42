package com.jalreto.mcclient.gui.settings;

/**
 * Receives the outcome of a SettingDialog, either confirmed or cancelled.
 */
public interface SettingDialogListener {

    /**
     * Callback for the main activity.
     */
    public void onConfirm();

    /**
     * Callback for the main activity.
     */
    public void onCancel();
}
