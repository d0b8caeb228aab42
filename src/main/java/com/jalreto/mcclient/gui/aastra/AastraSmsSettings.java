/*
 * Recognises settings SMS by the type before the first colon and turns the last received message
 * into stored client settings. SmsIntentReceiver uses the type checks to decide whether to react.
 * applyReceivedSettings later reads the message it kept, saves each Key=Value pair and hands a
 * licence key to the bound service through ServiceConnector.
 */
package com.jalreto.mcclient.gui.aastra;

import android.content.Context;

import com.jalreto.mcclient.gui.ServiceConnector;
import com.jalreto.mcclient.gui.SmsIntentReceiver;
import com.jalreto.mcclient.gui.settings.SettingsStore;
import com.jalreto.mcclient.gui.settings.SipSettingKeys;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipServiceStub;

/**
 * Settings sent by SMS. A message starts with its type and a colon, followed by
 * "Key=Value" pairs separated by ';':
 * "Config-SMS" (asked about before it is applied), "Config-SMS1" (applied without asking),
 * "License" (carries License=&lt;key&gt;, which the service checks) and "License-Reset".
 */
public final class AastraSmsSettings {

	private static final String LICENSE_RESET = "License-Reset";

	private final Context context;

	public AastraSmsSettings(Context context) {
		this.context = context;
	}

	/** @return the type of the message, the text before the first colon */
	private static String typeOf(String body) {
		// A null body gives an empty type, and a body without a colon is its whole trimmed text.
		// For "Config-SMS1: Port=5060" the type is "Config-SMS1".
		int colon = body == null ? -1 : body.indexOf(':');
		return colon < 0 ? (body == null ? "" : body.trim()) : body.substring(0, colon).trim();
	}

	public boolean isConfigSms(String body) {
		String type = typeOf(body);
		return SipSettingKeys.configSms.equals(type) || SipSettingKeys.configSms1.equals(type);
	}

	public boolean needsConfirmation(String body) {
		return SipSettingKeys.configSms.equals(typeOf(body));
	}

	public boolean isLicenseSms(String body) {
		return SipSettingKeys.license.equals(typeOf(body));
	}

	public static boolean isLicenseResetSms(String body) {
		return LICENSE_RESET.equals(typeOf(body));
	}

	/**
	 * Stores the pairs of the last received message as client settings; a licence key is handed
	 * to the service, which refuses a wrong one. A licence reset clears the stored key setting.
	 * 
	 * @return whether the message held settings
	 */
	public boolean applyReceivedSettings() {
		String body = SmsIntentReceiver.getLastMessageBody();
		// Checked before the colon test, so a reset message needs no pairs; it returns true at
		// once without reading any.
		if (isLicenseResetSms(body)) {
			SettingsStore.saveValue(context, SipSettingKeys.license, "");
			return true;
		}
		int colon = body == null ? -1 : body.indexOf(':');
		if (colon < 0) {
			return false;
		}
		boolean found = false;
		for (String pair : body.substring(colon + 1).split(";")) {
			int equals = pair.indexOf('=');
			// Pairs without '=' or with nothing before it are skipped. "Port=5060" saves key Port
			// with value 5060, and the trimmed pair is stored before any licence check, whether
			// the key is accepted or not.
			if (equals > 0) {
				String key = pair.substring(0, equals).trim();
				String value = pair.substring(equals + 1).trim();
				SettingsStore.saveValue(context, key, value);
				// The result follows the last pair read: a licence pair gives the service's
				// answer, and any other pair gives true.
				if (SipSettingKeys.license.equals(key)) {
					found = activate(value);
				} else {
					found = true;
				}
			}
		}
		return found;
	}

	/** @return whether the service accepted the licence key */
	private static boolean activate(String key) {
		// Any exception, including one from a missing connector, is logged and counts as a
		// refusal. Without a bound service the key is refused too.
		try {
			SipServiceStub service = ServiceConnector.getInstance().getService();
			return service != null && service.activate(key);
		} catch (Exception e) {
			AppLog.logError("AastraSmsSettings", "activate failed: " + e);
			return false;
		}
	}
}
