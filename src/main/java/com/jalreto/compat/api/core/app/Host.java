/*
 * One instance, reachable as both application and context, hands ported components the application
 * context. Every call reads the context kept by AppUtils, so nothing here works before that is
 * set.
 */
package com.jalreto.compat.api.core.app;

import android.content.Context;

import com.jalreto.features.AppUtils;

import java.io.File;

/**
 * The application that runs the ported components, giving them its context.
 */
public final class Host {

	/** the host of the running application */
	public static final Host application = new Host();

	/** the host, seen as the context of the application */
	public static final Host context = application;

	private Host() {
	}

	/**
	 * Returns the application context.
	 * 
	 * @return the context, null before the client or the service has started
	 */
	public Context getContext() {
		return AppUtils.getAppContext();
	}

	/**
	 * Returns the cache directory of the application.
	 * 
	 * @return the cache directory
	 */
	public File getCacheDir() {
		// getContext is null until AppUtils has a context, so a call before then throws a
		// NullPointerException.
		return getContext().getCacheDir();
	}
}
