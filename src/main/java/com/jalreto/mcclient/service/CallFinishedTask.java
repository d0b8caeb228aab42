/*
 * Cleans up service and UI state when a call ends, running as a Runnable against one SipService
 * instance and many of its static fields. Every run resumes subscription refresh, restores sleep
 * if the ending call disabled it, and clears the active-call number, name and flags. The full
 * teardown of call history, handover state, session, timer, audio, proximity sensor and call
 * resources runs only when no SIP call is still active and no handover is pending. DTMF state and
 * the terminating flag are reset at the end on every path.
 */
package com.jalreto.mcclient.service;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.chat.SubscriptionRefresher;
import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.features.DtmfHelper;
import com.jalreto.mcclient.media.AudioHandler;

final class CallFinishedTask implements Runnable
{
  final SipService sipService;

  CallFinishedTask(SipService sipService)
  {
    this.sipService = sipService;
  }

  @Override
  public final void run()
  {
    final String CLASSNAME = "SipService";
    AppUtils.log(CLASSNAME, "CallFinished()", LogLevel.DEBUG);
    // A failure while resuming the refresh is logged and swallowed, so the rest of the cleanup
    // still runs.
    try
    {
      SubscriptionRefresher.resumeRefresh();
    }
    catch (Exception ex)
    {
      AppUtils.log(CLASSNAME, ex);
    }
    
    // This check has to come before currentCall is set to null further down, or the sleep setting
    // could never be restored for this call.
    if (sipService.currentCall != null && sipService.currentCall.sleepDisabled)
    {
      WakeLockManager.getInstance().enableSleep();
    }
    SipService.activeCallNumber = "";
    SipService.activeCallName = "";
    sipService.sendServiceStatus();
    SipService.incomingCallPending = false;
    sipService.callConnected = false;
    DialtactsActivity.inCallMode = false;
    DtmfHelper.currentNumber = "";
    AppUtils.log(CLASSNAME, "isSipCallActive: " 
        +SipService.isSipCallActive()+"; isHandoverActive: "+sipService.isHandoverActive()+".", LogLevel.DEBUG);
    // If a SIP call is still active or a handover is pending, this block is skipped. Only the
    // per-call fields above and the DTMF reset below take effect.
    if(!SipService.isSipCallActive() && !SipService.isHandoverPending())
    {
      AppLog.logDebug(CLASSNAME, "Call is finally finished, no active handover...");
      // The inner if is the whole body of this null check. Listeners are told only when there was
      // something to clear, so an absent or already empty history produces no onSessionCreated
      // event.
      if(null != sipService.callHistory)
        if(!sipService.callHistory.getCalls().isEmpty() || !sipService.callHistory.getAlerts().isEmpty())
        {
          sipService.callHistory.getCalls().clear();
          sipService.callHistory.getAlerts().clear();
          // Both listener sets receive the same history object, now holding no calls and no
          // alerts.
          SipService.remoteListeners.onSessionCreated(sipService.callHistory);
          SipService.localListeners.onSessionCreated(sipService.callHistory);
        }
      sipService.resetHandoverState();
      SipService.callSetupInProgress = false;
      sipService.closeEmptySipSession();
      sipService.networkManager.setState(2);
      CallTimer.stopTimer();
      AudioHandler audioHandler = AudioHandler.getInstance(sipService.getApplicationContext());
      audioHandler.setIdle2();
      // the proximity sensor stays on while another call is still active
      if(!SipService.isOtherCallActive())
         sipService.disableProximitySensor();
      // The reference is cleared only here. The sleep check near the top reads it first.
      sipService.currentCall = null;
      sipService.releaseCallResources();
      SipService.callOnHold = false;
      SipService.callMuted = false;
      sipService.sendMasterReset();
      AppUtils.log(sipService.callLogEntry);
      AppUtils.log(sipService.handoverLogEntry);
      DialerHandler.setOutgoingHandlingEnabled(true);
    }
    // These resets run even when a handover keeps the teardown above from running.
    SipService.dtmfEnabled = false;

    SipService.dtmfDigits = "";
    SipService.callTerminating = false;
    SimpleLog.logMessage("*************************************************************************************************************************");
  }
}
