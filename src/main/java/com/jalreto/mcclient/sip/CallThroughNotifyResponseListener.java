package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.SipService;

/**
 * A SipResponseListener that wakes up a thread waiting in waitForNotify()
 * as soon as its request is answered or times out.
 */
public final class CallThroughNotifyResponseListener extends SipResponseListener {
	
	/**
	 * One static lock shared by all instances, so any response or timeout on any listener wakes
	 * every thread waiting in waitForNotify.
	 */
	private final static Object LOCK = new Object();
	
	public CallThroughNotifyResponseListener() {
		// The tracked request name is NOTIFY when the media session supports it, otherwise INFO.
		super(SipService.getInstance().mediaSession.supportsNotify()?"NOTIFY":"INFO");
	}
	
	/**
	 * Blocks the current thread until a response or timeout is reported,
	 * but for at most 8 seconds.
	 */
	public static void waitForNotify() {
		synchronized (LOCK) {
			try {
				// The wait is bounded to 8000 ms, so a lost response delays the caller by at most
				// 8 seconds. A notifyAll sent before the wait begins is not remembered.
				LOCK.wait(8000L);
			}
			catch (Exception e) {
				if (com.jalreto.stack.gov.nist.a.c.a) {
					AppUtils.getInstance().log(
									4,
									"FmcCallThroughNotifyResponseListener: exception while waiting on the lock: "
											+ e.toString());
				}
			}
		}
	}
	
	/**
	 * Wakes up the waitForNotify thread to continue
	 */
	private static void releaseNotifyLock() {
		synchronized (LOCK) {
			try {
				LOCK.notifyAll();
			}
			catch (Exception e) {
				if (com.jalreto.stack.gov.nist.a.c.a) {
					AppUtils.getInstance().log(
							4,
							"FmcCallThroughNotifyResponseListener: exception while releasing the lock: "
									+ e.toString());
				}
			}
		}
	}
	
	@Override
	public final void a(com.jalreto.stack.gov.nist.siplite.aa request) {
		// On timeout, the waiter is released as well, not only when a response arrives.
		super.a(request);
		releaseNotifyLock();
	}
	
	@Override
	public final void onSuccess() {
		super.onSuccess();
		releaseNotifyLock();
	}
	
	@Override 
	public final void onError(int responseCode) {
		super.onError(responseCode);
		releaseNotifyLock();
	}
	
}
