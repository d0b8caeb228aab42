package com.jalreto.mcclient.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.jalreto.mcclient.service.SipService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Pbx;

/** J2: registration with the stand-in PBX. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private final Pbx pbx = new Pbx();

	private SipService service;

	@After
	public void tearDown() {
		if (service != null) {
			service.onDestroy();
		}
		pbx.stop();
	}

	private SipService startService(final String transport, final int port, final String password)
			throws Exception {
		pbx.addUser("100", "secret");
		pbx.start(0, 0, 0);
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Registrar-Host", "127.0.0.1")
				.putString("Registrar-Port", String.valueOf(port == 0 ? pbx.getUdpPort() : port))
				.putString("Sip-Username", "100").putString("Sip-Password", password)
				.putString("Transport", transport).commit();
		service = Robolectric.buildService(SipService.class, new Intent(app, SipService.class)).create().get();
		return service;
	}

	private static boolean await(final java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		return condition.call();
	}

	/** J2: REGISTER with digest over UDP. */
	@Test
	public void j2_registersWithDigestOverUdp() throws Exception {
		startService("UDP", 0, "secret");
		service.onBind(new Intent()).getClass();
		service.startRegistration();
		assertTrue(await(() -> SipService.isRegistered()));
		assertEquals(2, pbx.count("REGISTER"));
		assertTrue(pbx.requests("REGISTER").get(1).get("Authorization").contains("response="));
	}
}
