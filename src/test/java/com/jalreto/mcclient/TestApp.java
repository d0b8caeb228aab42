package com.jalreto.mcclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** What the tests share. */
public final class TestApp {

	private TestApp() {
	}

	/** Waits up to 10 s for the condition, running the main looper meanwhile. */
	public static boolean await(final Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}
}
