/*
 * Logs the expiry at INFO level, then hands the expiry to its LicenseControl owner in two steps.
 */
package com.jalreto.mcclient.service;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;

/**
 * Runs when the license expires: expireLicense is called before licenseExpired.
 */
final class ExpirationRunnable implements Runnable
{
	/**
	 * Set once in the constructor; run dereferences it without a null check.
	 */
	final LicenseControl owner;

	ExpirationRunnable(LicenseControl licenseControl)
	{
		owner = licenseControl;
	}

	public final void run()
	{
		final String methodName = "ExpirationTimer: license has expired!" ;
		AppUtils.log("LicenseControl", methodName, LogLevel.INFO);
		owner.expireLicense();
		owner.licenseExpired();
	}
}
