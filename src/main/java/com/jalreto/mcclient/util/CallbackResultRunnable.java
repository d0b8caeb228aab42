/*
 * Carries a computed result back into its owner's onResult when it is run.
 */
package com.jalreto.mcclient.util;

final class CallbackResultRunnable implements Runnable {
	private final CallbackRunnable owner;
	private final boolean result;
	CallbackResultRunnable(CallbackRunnable owner, boolean result) {
		this.owner = owner;
		this.result = result;
	}
	@Override public final void run() {
		owner.onResult(result);
	}
}
