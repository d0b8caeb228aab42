package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.nordemex.nfonclient.gui.R;

/**
 * Asks the user to confirm a factory reset; the reset itself runs in OkClickListener.
 */
public final class FactoryResetDialog {
    /**
     * invoker context from which the dialog is started (used as parent windows)
     */
    final Context context;

    /**
     * the factory reset dialog
     */
    private AlertDialog dialog;

    private static final String LOG_TAG = "FactoryReset";

    public FactoryResetDialog(Context context) {
        this.context = context;
    }

    /**
     * <p>called when user presses ok - performs the factory reset</p>
     */
    private final DialogInterface.OnClickListener positiveListener = new OkClickListener(
            this);

    /**
     * <p>listener in case of cancel is pressed</p>
     */
    final DialogInterface.OnClickListener negativeListener = new CancelClickListener(
            this);

    /**
     * <p>method called when back or home button is pressed on physical keypad</p>
     */
    private final DialogInterface.OnKeyListener keyListener = new BackKeyListener(
            this);

    /**
     * Shows the filled context on the given frame.
     * 
     * @param root
     *            sets the layout to be put into the Frame
     */
    private void showDialog(final View root) {
        AppUtils.log(LOG_TAG, "about to show dialog", LogLevel.DEBUG);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView(root);
        builder.setPositiveButton(android.R.string.ok, this.positiveListener);
        builder.setNegativeButton(android.R.string.cancel, this.negativeListener);
        builder.setOnKeyListener(this.keyListener);
        // The second setView repeats the first and leaves the same view set.
        builder.setView(root);
        // Each call makes a new dialog and replaces the stored reference.
        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * invokes the factory reset dialog
     */
    public void showResetDialog() {
        AppUtils.log(LOG_TAG, "reset the client; mContext= " + this.context,
                LogLevel.DEBUG);

        final LayoutInflater inflater = LayoutInflater.from(this.context);
        // There is no parent, so the layout's root layout parameters are ignored and the builder
        // supplies the container.
        final View root = inflater.inflate(R.layout.settings_factoryreset, null);
        showDialog(root);
    };

}
