/*
 * Builds and shows the confirmation AlertDialog for a factory reset. The OK, Cancel and key
 * listeners are created once per instance and read its package-private fields.
 * AastraFactoryResetOkListener uses context, logTag, logEnabled and restartRequested, and
 * AastraFactoryResetKeyListener calls cancelListener directly. showRestartDialog is the entry
 * point and sets restartRequested before the dialog appears.
 */
package com.jalreto.mcclient.gui.aastra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.AppLog;
import com.nordemex.nfonclient.gui.R;

/**
 * Asks the user to confirm a factory reset of the client.
 *
 */
public final class AastraFactoryResetDialog {

	String logTag = "AastraFactoryReset";
	boolean logEnabled = true;

	Context context;

	private SipService service;

	private AlertDialog alertDialog;

	private DialogInterface.OnClickListener okListener = new
                            AastraFactoryResetOkListener(this);
	/**
	 * Package-private so the key listener can run the cancel action for BACK and HOME.
	 */
	DialogInterface.OnClickListener cancelListener = new
					AastraFactoryResetCancelListener(this);

	private DialogInterface.OnKeyListener keyListener = new
						AastraFactoryResetKeyListener(this);

	/**
	 * Read by the OK listener at click time to decide whether to stop the client;
	 * showRestartDialog sets it to true.
	 */
	boolean restartRequested;

	public AastraFactoryResetDialog(Context context) {
		this.context = context;
		service = SipService.getInstance();
	}

	private void showDialogWithTitle(View view, int titleID) {

		AppLog.logDebug(logTag, "about to show dialog");

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setView(view);

		builder.setPositiveButton(android.R.string.ok, okListener);
		builder.setNegativeButton(android.R.string.cancel, cancelListener);

		builder.setOnKeyListener(keyListener);
		builder.setView(view);
		alertDialog = builder.create();
		// A titleID of -1 means no title is set.
		if (titleID != -1) {
			alertDialog.setTitle(titleID);
		}
		alertDialog.show();
	}
/**
 * Shows a restart dialog
 */
	public final void showRestartDialog() {

		AppLog.logDebug(logTag, "restart the client; mContext= " + this.context + "mService="
				+ service);
		// Set before the dialog is shown so the OK handler sees it when the button is clicked.
		restartRequested = true;

		LayoutInflater inflator = LayoutInflater.from(this.context);
		View view = inflator.inflate(R.layout.aastra_settings_restart_client, null);


		AppLog.logDebug(logTag, "about to show dialog");

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

		builder.setView(view);

		builder.setPositiveButton(android.R.string.ok, okListener);
		builder.setNegativeButton(android.R.string.cancel, cancelListener);

		builder.setOnKeyListener(keyListener);
		builder.setView(view);
		alertDialog = builder.create();
		alertDialog
				.setTitle(R.string.aastra_settings_factory_reset_title);

		alertDialog.show();
		
	}
}
