/*
 * Holds helpers shared by the Robolectric tests. registered brings up a SipService already
 * registered with a Pbx, bindableService builds a service that bindService calls in the app will
 * reach, started scans the activities the app launched, and await polls a condition while draining
 * the main looper. registered relies on bindableService and await. Callers must destroy the
 * service and stop the Pbx themselves.
 */
package com.jalreto.mcclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jalreto.mcclient.service.SipService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.Pbx;

/** What the tests share. */
public final class TestApp {

	private TestApp() {
	}

	/**
	 * Starts the PBX with user 100 (password "secret"), points the settings at it over the
	 * transport, with the further key and value pairs given, and creates the service as Android
	 * does when it is bound; returns it once it is registered.
	 */
	public static SipService registered(final Pbx pbx, final String transport, final String... settings)
			throws Exception {
		pbx.addUser("100", "secret");
		// The ports are not fixed here; they are read back from the Pbx after start.
		pbx.start(0, 0, 0);
		final Application app = RuntimeEnvironment.getApplication();
		// The service reads the default preferences file, which is named after the package with a
		// _preferences suffix; mode 0 is MODE_PRIVATE.
		final SharedPreferences.Editor editor = app.getSharedPreferences(app.getPackageName() + "_preferences", 0)
				.edit().putString("Registrar-Host", "127.0.0.1")
				.putString("Registrar-Port", String.valueOf("UDP".equals(transport) ? pbx.getUdpPort() : pbx.getTcpPort()))
				.putString("Sip-Username", "100").putString("Sip-Password", "secret").putString("Transport", transport);
		// settings alternates key and value, so an odd count throws ArrayIndexOutOfBoundsException
		// on the last key. A later pair overrides a default above; for example, a "Registrar-Host"
		// pair replaces 127.0.0.1.
		for (int i = 0; i < settings.length; i += 2) {
			editor.putString(settings[i], settings[i + 1]);
		}
		// commit writes synchronously, so the service created next already sees these values.
		editor.commit();
		final SipService service = bindableService();
		service.startRegistration();
		// isRegistered is static and therefore checks a process-wide flag. If it is not set within
		// about 10 s, the helper throws AssertionError instead of returning an unregistered
		// service.
		if (!await(() -> SipService.isRegistered())) {
			throw new AssertionError("not registered");
		}
		return service;
	}

	/** Creates the service as Android does when it is bound, and hands its binder on. */
	public static SipService bindableService() {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent intent = new Intent(app, SipService.class);
		// create runs only onCreate. onBind is then called by hand on the next line, as Android
		// would do on the first bind.
		final SipService service = Robolectric.buildService(SipService.class, intent).create().get();
		// The shadow application will answer bindService for this intent with this binder, so a
		// later bind connects to this instance and no second service is built.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, SipService.class), service.onBind(intent));
		return service;
	}

	/** The next activity started with the action, skipping the others; null if none. */
	public static Intent started(final String action) {
		// Each getNextStartedActivity call removes the intent from the shadow's queue. Skipped
		// intents are therefore consumed, and a second call for the same action sees only later
		// ones.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (intent != null && !action.equals(intent.getAction())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return intent;
	}

	/**
	 * Waits up to 10 s for the condition, running the main looper meanwhile; the condition is
	 * asked once more at the end, so it must not consume what it checks.
	 */
	public static boolean await(final Callable<Boolean> condition) throws Exception {
		// 200 rounds of idling the main looper and sleeping 50 ms give the 10 s bound; the loop
		// exits as soon as the condition holds.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A last idle runs whatever was posted during the final sleep, so the closing check sees
		// it too.
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}
}
