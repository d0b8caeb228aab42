package com.jalreto.mcclient.gui.settings;

final class EditableSettingsListener implements SettingDialogListener {

    final BaseEditableSettingsActivity activity;

    EditableSettingsListener(final BaseEditableSettingsActivity baseEditableSettingsActivity) {
        this.activity = baseEditableSettingsActivity;
    }

    /**
     * Callback when the cancel button is pressed.
     */
    public final void onCancel() {
        activity.closeDialog();
    }

    /**
     * Called when the confirm button is pressed.
     */
    public final void onConfirm() {
        boolean changed = activity.applyDialogValue();
        // flag that the setting has been changed
        if (!activity.settingChanged) {
            activity.settingChanged = changed;
        }
        // The dialog is closed before the static confirmation callback runs.
        activity.closeDialog();
        BaseEditableSettingsActivity.onSettingConfirmed();
    }
}
