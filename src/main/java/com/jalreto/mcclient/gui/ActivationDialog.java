/*
 * Runs licence activation as a chain of dialogs, one state at a time. setState dismisses the
 * current dialog and builds the next one: an offer or expired notice leads to key entry, and key
 * entry leads to the success or failure result. activate records the key, asks the bound service
 * to check it and moves on to the result state. The callback receives false from the negative
 * listener and the result flag from the OK button of the result dialog.
 */
package com.jalreto.mcclient.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipServiceStub;
import com.nordemex.nfonclient.gui.R;

/**
 * Dialog that activates the licence: it offers the activation (or reports the expired trial),
 * takes the licence key and has the service check it. The result goes to the callback.
 * It is not thread-safe.
 */
public final class ActivationDialog {

	/** What the dialog shows now, the licence state it was opened for and the key entered. */
	final ActivationModel model = new ActivationModel();

	private final Context context;
	private final ActivationResultCallback callback;
	/**
	 * The dialog shown now; setState dismisses it before building the next, so only one is open.
	 */
	private AlertDialog dialog;

	/**
	 * @param context the context to show the dialog in
	 * @param expired whether the trial has expired
	 * @param callback receives the result of the activation
	 */
	public ActivationDialog(final Context context, final boolean expired, final ActivationResultCallback callback) {
		this.context = context;
		this.callback = callback;
		// An expired trial sets both the key state and the shown state to expired; otherwise both
		// offer activation now or later.
		model.setKeyState(expired ? ActivationKeyState.LICENSE_EXPIRED : ActivationKeyState.ACTIVATE_NOW_OR_LATER);
		model.setState(expired ? ActivationState.EXIPIRED_TRAIL : ActivationState.ACTIVATE_NOW_OR_LATER);
		model.setActivationKey("");
	}

	public void show() {
		// Shows the dialog for the state held in the model, which is the starting state until
		// setState changes it.
		setState(model.getState());
	}

	/**
	 * @return the key entered last, empty before one was entered
	 */
	public String getKey() {
		return model.getActivationKey();
	}

	void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	void notifyNegative() {
		callback.onResult(false);
	}

	void showKeyEntry() {
		setState(ActivationState.ENTERING_ACTIVATION_KEY);
	}

	/**
	 * Shows the dialog for a state, in place of the one shown before.
	 */
	void setState(final ActivationState state) {
		dismiss();
		model.setState(state);
		final AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.activation_title)
				.setCancelable(false);
		// A single negative listener serves every state that has a cancel or later button.
		final ActivationDialogClickListener negative = new ActivationDialogClickListener(this);
		switch (state) {
		case ACTIVATE_NOW_OR_LATER:
		case EXIPIRED_TRAIL:
			builder.setMessage(state == ActivationState.EXIPIRED_TRAIL ? R.string.activation_expired
					: R.string.activation_now_or_later);
			builder.setPositiveButton(R.string.activation_activate, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface d, final int which) {
					showKeyEntry();
				}
			});
			builder.setNegativeButton(state == ActivationState.EXIPIRED_TRAIL ? R.string.dialog_cancel
					: R.string.activation_later, negative);
			break;
		case ENTERING_ACTIVATION_KEY:
			final EditText keyField = new EditText(context);
			// The key field accepts digits only.
			keyField.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
			builder.setMessage(R.string.activation_enter_key).setView(keyField);
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface d, final int which) {
					activate(keyField.getText().toString().trim());
				}
			});
			builder.setNegativeButton(R.string.dialog_cancel, negative);
			break;
		// Every other state is shown as a result, and only ACTIVATION_SUCCESS counts as success.
		default:
			final boolean success = state == ActivationState.ACTIVATION_SUCCESS;
			builder.setMessage(success ? R.string.activation_success : R.string.activation_failed);
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface d, final int which) {
					// OK on the result dialog reports the outcome to the callback; a failure does
					// not go back to key entry.
					callback.onResult(success);
				}
			});
			break;
		}
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Has the service check and store the key, and shows the result.
	 */
	private void activate(final String licenseKey) {
		// The key is stored before it is checked, so getKey returns it even when activation fails.
		model.setActivationKey(licenseKey);
		boolean activated = false;
		try {
			final SipServiceStub service = ServiceConnector.getInstance().getService();
			// A missing service gives false without a call, and an exception is logged and also
			// gives false.
			activated = service != null && service.activate(licenseKey);
		} catch (Exception e) {
			AppLog.logError("ActivationDialog", "activate failed: " + e);
		}
		// The result dialog replaces the key-entry dialog through setState.
		setState(activated ? ActivationState.ACTIVATION_SUCCESS : ActivationState.ACTIVATION_FAILED);
	}
}
