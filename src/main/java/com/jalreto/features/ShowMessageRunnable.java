/*
 * Defers AppUtils.showMessage for a stored context and message until run, for posting to a handler
 * or thread.
 */
package com.jalreto.features;

import android.content.Context;

final class ShowMessageRunnable implements Runnable {
	
	final Context context;
	final String message;
	
	ShowMessageRunnable(Context context, String message) {
		this.context = context;
		this.message = message;
	}
	
	@Override
	public final void run() {
		AppUtils.showMessage(context, message);
	}
}
