/*
 * Shows one of two OK/Cancel dialogs after settings are applied: a restart prompt when settings
 * were found, or a download failure notice otherwise. showRestartOrFailureDialog stores the choice
 * in restartRequested, which AastraSettingsDialogOkListener reads to decide whether to stop the
 * client. The key listener sends BACK and HOME to cancelListener.
 */
package com.jalreto.mcclient.gui.aastra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.nordemex.nfonclient.gui.R;

/**
 * Dialog asking to restart the client, or reporting a failed settings
 * download.
 *
 */
public final class AastraSettingsDialog {

	String logTag = "AsstraSettingsDialog";
	boolean logEnabled = true;

	private Context context;

	private AlertDialog alertDialog;

	private DialogInterface.OnClickListener okListener = new
                                    AastraSettingsDialogOkListener(this);
	DialogInterface.OnClickListener cancelListener = new
					AastraSettingsDialogCancelListener(this);

	private DialogInterface.OnKeyListener keyListener = new
						AastraSettingsDialogKeyListener(this);

	/**
	 * False after a failure dialog, so OK there only closes the dialog.
	 */
	boolean restartRequested;

	public AastraSettingsDialog(Context context) {
		this.context = context;
	}

	private void showDialogWithTitle(View view, int titleID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setView(view);

		builder.setPositiveButton(android.R.string.ok, okListener);
		builder.setNegativeButton(android.R.string.cancel, cancelListener);

		builder.setOnKeyListener(keyListener);
		builder.setView(view);
		alertDialog = builder.create();
		// A titleID of -1 leaves the dialog without a title.
		if (titleID != -1) {
			alertDialog.setTitle(titleID);
		}
		alertDialog.show();
	}
	/**
	 * Shows a restart dialogue.
	 *
	 * @param foundSettings Whether to show a restart or a failure dialogue.
	 */
	public final void showRestartOrFailureDialog(boolean foundSettings) {

// Must be set before showing, because the OK listener reads it at click time.
this.restartRequested = foundSettings;
		if (foundSettings) {
			LayoutInflater inflator = LayoutInflater.from(context);
			View view = inflator.inflate(
					R.layout.aastra_settings_restart_client, null);
			showDialogWithTitle(view, R.string.aastra_settings_restart_client_title);
		}
		else {
			LayoutInflater inflator = LayoutInflater.from(context);
			View view = inflator.inflate(
					R.layout.aastra_settings_download_failure_dialog, null);
			showDialogWithTitle(view, R.string.aastra_settings_download_failure_title);
		}
	}
}
