/*
 * Computes a boolean result on whatever thread runs it, then delivers that result to onResult on
 * the main looper. An exception thrown by computeResult is logged and delivered as false.
 */
package com.jalreto.mcclient.util;

import android.os.Handler;
import android.os.Looper;

import com.jalreto.features.AppUtils;

public abstract class CallbackRunnable implements Runnable {
	protected abstract boolean computeResult();

	protected abstract void onResult(boolean result);
	@Override public void run() {
		boolean result;
		try {
			result = computeResult();
		} catch (Exception e) {
			AppUtils.log("CallbackRunnable", "exception during doInBackground()", e);
			result = false;
		}

		// A fresh handler bound to the main looper, so onResult runs on the UI thread even when
		// run was called from a worker thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new CallbackResultRunnable(this, result));
	}
}
