package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;

/**
 * Generic superclass for dialogs used to configure a setting.
 *
 */
public abstract class SettingDialog {

    /**
     * Listener for positive button.
     */
    private DialogInterface.OnClickListener positiveListener = new PositiveClickListener(this);
    /**
     * Listener for negative button.
     */
    private DialogInterface.OnClickListener negativeListener = new NegativeClickListener(this);

    /**
     * Listener to call back.
     */
    SettingDialogListener listener;

    /**
     * Preference associated with the dialog.
     */
    private final Preference preference;

    /**
     * Builder for dialog.
     */
    protected final AlertDialog.Builder builder;

    /**
     * Dialog.
     */
    protected AlertDialog dialog;

    /**
     * Create a new setting dialog object.
     *
     * @param context      Associated context (cannot be null).
     * @param preference   Associated preference (cannot be null).
     * @param titleId      The title resource id (should be non-zero).
     */
    public SettingDialog(final Context context, final Preference preference,
            final int titleId) {
        // Resolves the title resource here; an invalid id throws from getResources().
        this(context, preference, context.getResources().getString(titleId));
    }

    /**
     * Create a new setting dialog object.
     *
     * @param context      Associated context (cannot be null).
     * @param preference   Associated preference (cannot be null).
     * @param title        The dialog title (should not be null).
     */
    private SettingDialog(final Context context, final Preference preference, final String title) {
        this.preference = preference;
        // create the dialog builder
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // The button listeners are created at field initialisation, so they already exist by the
        // time they are handed to the builder here.
        builder.setPositiveButton(android.R.string.ok, positiveListener);
        builder.setNegativeButton(android.R.string.cancel, negativeListener);
        // add a key listener for capturing the home and back keys
        builder.setOnKeyListener(new KeyDismissListener(this));
    }

    /**
     * Get the setting value.
     * @return The setting value.
     */
    public abstract String getValue();

    /**
     * Set the listener for dialog callbacks.
     * @param listener Listener to use (cannot be null).
     */
    public final void setListener(final SettingDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Show the dialog.
     */
    public final void show() {
        // Each call builds a new AlertDialog from the builder, replacing the reference to any
        // earlier dialog.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Get the associated preference.
     * @return The associated preference.
     */
    public final Preference getPreference() {
        return preference;
    }
}
