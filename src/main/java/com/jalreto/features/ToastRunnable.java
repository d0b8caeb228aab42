/*
 * Shows message in a short toast using the running SipService instance as context, logging any
 * exception instead of throwing it.
 */
package com.jalreto.features;

import android.widget.Toast;

import com.jalreto.mcclient.service.SipService;

final class ToastRunnable implements Runnable {
	
	final String message;
	
	ToastRunnable(String message) {
		this.message = message;
	}
	
	@Override
	public final void run() {
		try {
			Toast.makeText(SipService.getInstance(), message, Toast.LENGTH_SHORT)
					.show();
		}
		catch (Exception e) {
			AppUtils.logException(AppUtils.TAG, e);
		}
	}
}
