/*
 * Shows a short toast with the stored context and message when run, logging any exception instead
 * of throwing it, so it can be posted to a handler.
 */
package com.jalreto.features;

import android.content.Context;
import android.widget.Toast;

final class ContextToastRunnable implements Runnable {
	
	final Context context;
	final String message;
	
	ContextToastRunnable(Context context, String message) {
		this.context = context;
		this.message = message;
	}
	
	@Override
	public final void run() {
		try {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) {
			AppUtils.logException(AppUtils.TAG, e);
		}
	}
}
