/*
 * Joins the parts of each incoming SMS into one text and keeps it statically for AastraSmsSettings
 * to read later. When the text is a settings, licence or licence-reset message, it opens the
 * settings dialog on the running main screen, or sets the pending flag when there is none.
 */
package com.jalreto.mcclient.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.jalreto.mcclient.gui.aastra.AastraSettingsReceivedDialog;
import com.jalreto.mcclient.gui.aastra.AastraSmsSettings;

/**
 * Receives SMS and keeps the text of the last one; a message with settings is handled over the
 * main screen, or marked pending when the main screen is not open.
 */
public final class SmsIntentReceiver extends BroadcastReceiver {

	private static String lastMessageBody;

	/**
	 * @return the text of the last received SMS, null if none was received
	 */
	public static String getLastMessageBody() {
		return lastMessageBody;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final StringBuilder body = new StringBuilder();
		// A long message arrives as several parts, and appending them in order rebuilds the whole
		// text.
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(message.getMessageBody());
		}
		// Every SMS overwrites this, including ones without settings.
		lastMessageBody = body.toString();
		final AastraSmsSettings settings = new AastraSmsSettings(context);
		if (settings.isConfigSms(lastMessageBody) || settings.isLicenseSms(lastMessageBody)
				|| AastraSmsSettings.isLicenseResetSms(lastMessageBody)) {
			if (MCClient.getInstance() != null) {
				new AastraSettingsReceivedDialog(MCClient.getInstance()).handleReceivedSms();
			} else {
				MCClient.smsProcessPending = true;
			}
		}
	}
}
