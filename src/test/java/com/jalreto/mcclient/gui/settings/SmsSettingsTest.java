/*
 * Tests that settings sent by SMS reach the client through its SMS receiver. A plain configuration
 * message is shown for confirmation before it is applied. A message of the kind applied without
 * asking, arriving while the main screen is closed, is applied once that screen opens. pdu builds
 * the raw message, and each test wraps it in an SMS_RECEIVED intent with format 3gpp, the way the
 * system delivers it.
 */
package com.jalreto.mcclient.gui.settings;

import static com.jalreto.mcclient.gui.settings.SettingsTest.press;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.DisclaimerDialog;
import com.jalreto.mcclient.gui.SmsIntentReceiver;
import com.nordemex.nfonclient.gui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** J20: settings sent by SMS. */
@RunWith(RobolectricTestRunner.class)
public class SmsSettingsTest {

	/** An SMS-DELIVER PDU from +4930111 with the text in UCS-2. */
	private static byte[] pdu(final String text) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Big-endian UTF-16 has no byte order mark and two bytes per character, so the
		// 51-character text of the first test becomes 102 bytes.
		final byte[] ucs2 = text.getBytes(StandardCharsets.UTF_16BE);
		// The fixed header ends with the text's byte length. The cast to byte keeps only the low
		// eight bits, so the texts used here are short enough for the length to fit.
		out.writeBytes(new byte[] { 0x00, 0x04, 0x07, (byte) 0x91, (byte) 0x94, 0x03, 0x11, (byte) 0xF1, 0x00, 0x08,
				0x62, 0x21, 0x41, 0x21, 0x00, 0x00, 0x00, (byte) ucs2.length });
		out.writeBytes(ucs2);
		return out.toByteArray();
	}

	/** J20: a configuration SMS reaches the manifest's receiver, is asked about and, confirmed, applied. */
	@Test
	public void j20_configSmsAskedAndApplied() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putBoolean(DisclaimerDialog.PREF_KEY, true).commit();
		SettingsTest.startClient();
		final Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu("Config-SMS:Registrar-Host=10.1.1.1;Sip-Username=bob") })
				.putExtra("format", "3gpp");
		// The receiver is looked up through the manifest, not named, so get(0) throws if no
		// receiver is declared for SMS_RECEIVED. It is then created by reflection and called
		// directly.
		final String receiver = app.getPackageManager().queryBroadcastReceivers(sms, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance()).onReceive(app, sms);
		// Idling shows the confirmation dialog that the receiver posted.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(app.getString(R.string.aastra_config_settings_received_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Nothing is applied before confirmation, so the user name is still empty.
		assertEquals("", AppSettings.getUsername());
		// Confirming applies both settings, after which a dialog asks to restart the client.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("bob", AppSettings.getUsername());
		assertEquals("10.1.1.1", AppSettings.getRegistrar());
		assertEquals(app.getString(R.string.aastra_settings_restart_client_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** J20: a config SMS to apply without asking, come while the main screen was closed, is applied when it opens. */
	@Test
	public void j20_pendingConfigSmsAppliedWhenClientOpens() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putBoolean(DisclaimerDialog.PREF_KEY, true).commit();
		final Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu("Config-SMS1:Sip-Username=carol") }).putExtra("format", "3gpp");
		// Gives AppUtils the application context before the receiver runs, since no client has
		// been started yet.
		AppUtils.setAppContext(app);
		new SmsIntentReceiver().onReceive(app, sms);
		// The message is held, not applied, while the main screen is closed.
		assertEquals("", AppSettings.getUsername());

		// Opening the main screen applies the held settings and shows the restart dialog, without
		// asking first.
		SettingsTest.startClient();
		assertEquals("carol", AppSettings.getUsername());
		assertEquals(app.getString(R.string.aastra_settings_restart_client_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
