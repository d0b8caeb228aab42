/*
 * Decides what to do with the last SMS held by SmsIntentReceiver, using AastraSmsSettings to
 * classify the body. A config SMS that needs confirmation gets an OK/Cancel dialog, while one that
 * needs none is marked pending through MCClient.smsProcessPending. License and license reset SMS
 * are applied at once, followed by AastraSettingsDialog's restart or failure prompt and a message.
 * AastraSettingsReceivedOkListener applies the settings on OK, reading context, logTag and
 * logEnabled from this object; handlePendingSms later finishes the deferred case.
 */
package com.jalreto.mcclient.gui.aastra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.SmsIntentReceiver;
import com.jalreto.mcclient.service.AppLog;
import com.nordemex.nfonclient.gui.R;

/**
 * Handles settings received by SMS and asks the user whether to apply them.
 */
public final class AastraSettingsReceivedDialog {
	
	String logTag = "AsstraSettingsDialog";
	boolean logEnabled = true;
	
	Context context;
	
	private AlertDialog alertDialog;
	
	private DialogInterface.OnClickListener okListener = 
		new AastraSettingsReceivedOkListener(this);
	
	/**
	 * Package-private so the key listener can invoke it for BACK and HOME.
	 */
	DialogInterface.OnClickListener cancelListener =
		new AastraSettingsReceivedCancelListener(this);

	private DialogInterface.OnKeyListener keyListener =
		new AastraSettingsReceivedKeyListener(this);
	
	public AastraSettingsReceivedDialog(Context context) {
		this.context = context;
	}
	/**
	 * Shows a dialogue showing a message about received settings.
	 * 
	 * @param view
	 */
	private void showDialog(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setView(view);
		
		builder.setPositiveButton(android.R.string.ok, okListener);
		builder.setNegativeButton(android.R.string.cancel, cancelListener);
				
		builder.setOnKeyListener(keyListener);
		builder.setView(view);
        alertDialog = builder.create();
        alertDialog.setTitle(R.string.aastra_config_settings_received_title);
        alertDialog.show();      
	}

	public final void handleReceivedSms() {

		AastraSmsSettings updates = new AastraSmsSettings(context);

		LayoutInflater inflator = LayoutInflater.from(context);

		// The view is inflated up front, but only the confirmation dialog uses it.
		View view = inflator.inflate(R.layout.aastra_settings_received_dialog,
			null);

		if (updates.isConfigSms(SmsIntentReceiver.getLastMessageBody())) {
                    // Settings are applied only when the user presses OK in this dialog.
                    if(updates.needsConfirmation(SmsIntentReceiver.getLastMessageBody())) {
            	
                    AlertDialog.Builder builder = new AlertDialog.Builder(
					context);

            	
		            builder.setView(view);
            	
		            builder.setPositiveButton(android.R.string.ok, okListener);
		            builder.setNegativeButton(android.R.string.cancel, cancelListener);
            		
		            builder.setOnKeyListener(keyListener);
		            builder.setView(view);
		            alertDialog = builder.create();
                            alertDialog.setTitle(R.string.aastra_config_settings_received_title);
                            alertDialog.show();
                    }
                    else {
                        AppLog.logDebug(logTag,"isSMSProcessNeeded: ");
                        // Nothing is applied here; handlePendingSms later applies the settings
                        // through the OK listener.
                        MCClient.smsProcessPending = true;
                        
                    }
            	
		} else if (updates.isLicenseSms(SmsIntentReceiver.getLastMessageBody())) {
                    // License SMS need no confirmation: the settings are applied now, and the
                    // result picks the restart or the failure dialog.
                    boolean foundSettings = new AastraSmsSettings(context).applyReceivedSettings();
                    AastraSettingsDialog settingsDialog = new AastraSettingsDialog(this.context);
                    settingsDialog.showRestartOrFailureDialog(foundSettings);
                    AppUtils.showMessage(context,R.string.aastra_license_settings_received_title);
		} 
		else if(AastraSmsSettings.isLicenseResetSms(SmsIntentReceiver.getLastMessageBody())) {
                            boolean foundSettings = new AastraSmsSettings(context).applyReceivedSettings();
                            AastraSettingsDialog settingsDialog = new AastraSettingsDialog(this.context);
                            settingsDialog.showRestartOrFailureDialog(foundSettings);
                            AppUtils.showMessage(context, R.string.aastra_license_reset_settings_received_title);
                        
                }         
	
	}

	/**
	 * Processes the SMS left pending: a config SMS that needs no confirmation is applied at
	 * once, any other is handled as on receipt.
	 */
	public final void handlePendingSms() {
		String body = SmsIntentReceiver.getLastMessageBody();
		AastraSmsSettings updates = new AastraSmsSettings(context);
		// Only a config SMS that needs no confirmation is applied directly. The OK listener
		// ignores its dialog argument, so null can be passed.
		if (updates.isConfigSms(body) && !updates.needsConfirmation(body)) {
			okListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
		} else {
			// Anything else goes through the normal path, so a confirmation dialog or license
			// handling happens as on receipt.
			handleReceivedSms();
		}
	}

}
