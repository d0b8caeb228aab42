/*
 * Shows message in a toast with Toast.LENGTH_LONG, using the running SipService instance as
 * context, and logs any exception raised there.
 */
package com.jalreto.features;

import android.widget.Toast;

import com.jalreto.mcclient.service.SipService;

final class ShortToastRunnable implements Runnable {
	
	final String message;
	final int duration;
	
	ShortToastRunnable(final String message) {
		this.message = message;
		duration = Toast.LENGTH_LONG;
	}
	
	@Override
	public final void run() {
		try {
		Toast.makeText(SipService.getInstance(), message, duration).show();
		}
		catch (Exception e) {
			AppUtils.logException(AppUtils.TAG, e);
		}
	}
}
