/*
 * After a 3-second wait, writes the service's temporary call records to its call log and then
 * clears them. Parked missed calls are logged first under parkedCallsLock. After that, the first
 * of these that exists is logged: all active calls, the current call, or a bare outgoing number.
 */
package com.jalreto.mcclient.service;

import com.jalreto.mcclient.calllog.CallInfo;
import com.jalreto.features.AppUtils;

import java.util.Date;
import java.util.List;

// Writes the pending call info to the call log after a short delay.
final class CallLogDelayedTask implements Runnable {
    final SipService service;
    CallLogDelayedTask(SipService service) {
        this.service = service;
    }

    @Override
    public final void run() {
		try {
			// An interrupt only cuts the wait short; the log is still written straight away.
			Thread.sleep(3000L);
		} catch (InterruptedException e) {
			AppUtils.log("SipService", e);
		}
		
	    if (service.callLog != null) {	
		    AppLog.logDebug("SipService", "logCallDelayed()");
			
		    synchronized (SipService.parkedCallsLock) {
				if (service.tmpMissedParkedCalls != null && !service.tmpMissedParkedCalls.isEmpty()) {
					for (final CallInfo callInfo : (List<CallInfo>) service.tmpMissedParkedCalls) {
						AppLog.logError("SipService", "logCallDelayed() - logging tmpMissedParkedCalls");
						service.callLog.updateCallLog2(callInfo);
						if (service.tmpOutgoingCallNumber != null) {
							if (service.tmpOutgoingCallNumber.equals(callInfo.number)) {
								// Drops the outgoing number once a parked call has logged it, so
								// the fallback below cannot log the same number twice.
								service.removeOutgoingCallNumber();
							}
						}
					}
				}
				service.clearTmpParkedCallInfo();
			}
			
			if (service.tmpActiveCalls != null && service.tmpActiveCalls.size() > 0) {
				for (final CallInfo callInfo : (List<CallInfo>) service.tmpActiveCalls) {
					AppLog.logInfo("SipService", "logCallDelayed() - logging mTmpActiveCalls");
					service.callLog.updateCallLog2(callInfo);
				}
			} else if (service.tmpCurrCallInfo != null) {
				AppLog.logInfo("SipService", "logCallDelayed() - logging mTmpCurrCallInfo");
				service.callLog.updateCallLog2(service.tmpCurrCallInfo);
			} else if (AppUtils.isNotEmpty(service.tmpOutgoingCallNumber)) {
				AppLog.logInfo("SipService", "logCallDelayed() - logging mTmpOutgoingCallNumber");
				service.callLog.updateCallLog2(new CallInfo(new Date(), service.tmpOutgoingCallNumber));
			}
		}
		
		// Runs even when callLog is null, so the temporary data is always discarded after the
		// delay.
		service.clearTmpActiveCallInfo();
		service.clearTmpCurrCallInfo();
		service.removeOutgoingCallNumber();
	}
}
