/*
 * Intercepts outgoing calls from the native dialer and headset button presses for the SIP client.
 * In dialer mode 0, a NEW_OUTGOING_CALL broadcast goes to handleOutgoingCall, which filters the
 * number, cancels or hangs up the native call and opens the client's call selector. When telephony
 * callbacks are enabled, phone-state broadcasts drive a fallback: an OFFHOOK that follows neither
 * ringing nor an intercepted outgoing call is hung up, and once the line is idle again the last
 * call-log number is redialed through the client. The flags outgoingCallPending and ringing and
 * the counter offhookCount carry state between broadcasts on one instance.
 */
package com.jalreto.mcclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;

/**
 * <p><b>Title:</b> DialerHandler</p>
 * <p><b>Description:</b> <code>DialerHandler</code> is a broadcast receiver to
 * intercept the outgoing calls from the native dialer.
 * 
 */
public class DialerHandler extends BroadcastReceiver {
    private static final String OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";

    private static final String RINGING = "android.intent.action.PHONE_STATE";

    private final SipService sipService;

    private final PhoneChecker callHelper;

    static final String TAG = "DialerHandler";

    private final boolean telephonyCallbacksEnabled;

    /**
     * Shared by all instances and settable from other threads; a false value lets exactly one
     * outgoing call through and then resets itself to true.
     */
    static private volatile boolean outgoingHandlingEnabled = true;

    /**
     * True between an intercepted NEW_OUTGOING_CALL and the next IDLE or RINGING state, so the
     * OFFHOOK of that call is not treated as unhandled.
     */
    private boolean outgoingCallPending;

    private boolean ringing;

    /**
     * Counts OFFHOOK states hung up by the fallback; IDLE decrements it and redials when it
     * reaches zero.
     */
    private int offhookCount;

    /**
     * method to construct the dialer handler
     * 
     * @param service
     *            SipService
     */
    public DialerHandler(SipService service) {
        AppLog.logError(TAG, "here establish the new phone checker!!!");
        this.sipService = service;
        this.callHelper = new PhoneChecker();
        
        // Phone-state handling in onReceive is used only when telephony or a native dialer is
        // available; without them the pending flag starts true.
        telephonyCallbacksEnabled = AppUtils.isTelephonyAvailable() || AppUtils.hasNativeDialer(sipService);
        
        outgoingCallPending = telephonyCallbacksEnabled ? false : true;
        ringing = false;
        offhookCount = 0;
    }

    /**
     * get the last called number from the call log and delete that entry
     * 
     * @param context
     *            context
     * @return last called number
     */
    private static String getLastCalledNumber2(Context context) {
        // Reads the newest call-log row, sorted by date descending, keeps its id and number, then
        // deletes the row with that id; an empty log or a failed query returns an empty string.
        String lastNumber = "";
        String id = null;
        Cursor c = null;

        try {
            Uri calls = CallLog.Calls.CONTENT_URI;
            String orderBy = "date DESC";
            c = context.getContentResolver().query(calls, null, null, null,
                orderBy);
            if (c.moveToFirst()) {
                id = c.getString(c.getColumnIndex(CallLog.Calls._ID));
                lastNumber = c.getString(c
                    .getColumnIndex(CallLog.Calls.NUMBER));
            } else {
                lastNumber = "";
            }
        } catch (Exception e) {
            AppUtils.log(TAG, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        try {
            // The delete runs even if the query failed, and its errors are only logged.
            int count = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "='" + id + "'", null);
            AppLog.logInfo(TAG, count + " native call log entries are deleted. The number is:" + lastNumber);
        } catch (Exception e) {
          AppUtils.log(TAG, "getLastCalledNumber() Exception trying to delete old entries:", e);
        }

        return lastNumber;
    }

    /**
     * The order of the checks decides what is intercepted: first the one-shot disable flag, then
     * an empty number, then emergency numbers, then numbers for which isAbortCallPhoneNumber is
     * false, then dialer mode 1. The last three returns record the current identity in
     * lastAbortIdentity; every early return leaves the native call untouched.
     */
    private void handleOutgoingCall(final Context context,final Intent intent) {
        if (!outgoingHandlingEnabled) {
            AppLog.logDebug(TAG,
                "onOutgoingCall() Handling is not needed - returning.");
            outgoingHandlingEnabled = true;
            return;
        }
        // Set before any filtering, so it is true even when the call is later let through.
        SipService.outgoingCallFlag = true;
        String number = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);
        number = AppUtils.normalizePhoneNumber(number); 
        AppLog.logInfo(TAG, "phone number: " + number);
        boolean isReservNum = callHelper.isAbortCallPhoneNumber(number);
        boolean isSpecialAlert = callHelper.isEmergencyCallNumber(number); 
        if (AppUtils.isEmpty(number)) {
            AppLog.logDebug(TAG, "return because phone number is empty.");
            return;
        } else if (isSpecialAlert) {
            SipService.lastAbortIdentity = new CallIdentity(AppUtils.getCurrentIdentity()).build(); 
            AppLog.logDebug(TAG, "return because of isEmergencyNumber; phone number:" + number);
            return;
        } else if (!isReservNum) {
            SipService.lastAbortIdentity = new CallIdentity(AppUtils.getCurrentIdentity()).build(); 
            AppLog.logDebug(TAG, "return because of isAbortCallPhoneNumber ; phone number:" + number);
            return;
        } else if (AppSettings.getDialerMode() == 1) {
            SipService.lastAbortIdentity = new CallIdentity(AppUtils.getCurrentIdentity()).build(); 
            AppLog.logDebug(TAG, "return because of dialing from native dialer && dual Identity:" + number);
            return;
        }
        
        // Read before the native call is cancelled; on Huawei this first reading is the one used
        // below.
        boolean isGSMActive = SipService.getCallManager().isGsmActive();
        AppUtils.log(TAG, "isGSMActive: " + isGSMActive, LogLevel.INFO);
        
        if (!"".equals(sipService.getCallSession().getState())) {
            AppLog.logDebug(TAG, "setIsTryingToEstablish");
            sipService.getCallSession().setTryingToEstablish(true);
        }
        
        try {
            AppLog.logInfo(TAG, "wait 500 milli-second to " +
                " abort call from dialer...");
            // Blocks the receiving thread for half a second before the native call is cancelled;
            // an interrupt only prints the stack trace.
            Thread.sleep(500);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }            
        AppLog.logInfo(TAG, "waiting finished."); 
        // On Huawei the native call is hung up directly; elsewhere setResultData(null) clears the
        // number of the ordered broadcast, which cancels the native call.
        if (AppUtils.isHuawei()) {
            AppUtils.log(TAG,
                "workaround for Huawei.", LogLevel.INFO);
            AppUtils.hangUpNativeCall(context);
        } else {
            setResultData(null);
        }
        
        // On Huawei the state read before the native call was hung up is used
        if (!AppUtils.isHuawei()) {
            isGSMActive = SipService.getCallManager().isGsmActive();
        }
        
        // The call selector opens only when no GSM call is active, so a second call during a GSM
        // call is dropped.
        if (!isGSMActive) {
            AppLog.logInfo(TAG,
                "no active call, do call selector...");
            sipService.openCallSelector(number);
        } else {
            AppLog.logInfo(TAG,
                "a gsm call is currently acctive, ignore the second call...");
        }
    }

    /**
     * Enables or disables handling of the next outgoing call.
     */
    public static void setOutgoingHandlingEnabled(boolean enabled) {
        DialerHandler.outgoingHandlingEnabled = enabled;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
		AppLog.logDebug(TAG, "intent captured! " + intent.getAction());
		
		// On a headset hook key-down, a known incoming call number means the call is answered,
		// otherwise an active call is hung up; abortBroadcast stops lower-priority receivers from
		// also handling the press, and key-up events are ignored.
		if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
		    KeyEvent keyEvent = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		    
	        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {            
	            switch (keyEvent.getKeyCode()) {
	                case KeyEvent.KEYCODE_HEADSETHOOK:
	                    if (SipService.incomingCallNumber != null) {  
                            AppLog.logDebug(TAG,
                                "ACTION_MEDIA_BUTTON pressed: answerIncomingCall");
                            abortBroadcast();
                            SipService.getCallManager().answerIncomingCall();
	                    } else if (SipService.getCallManager().isCallActive()){
                            AppLog.logDebug(TAG,
                                "ACTION_MEDIA_BUTTON pressed: hangUpCall");
                            abortBroadcast();
                            SipService.getCallManager().hangUpCall();
	                    }
	                    break;
	                default:
	                    break;
	            }
	        }
		} else if  (AppSettings.getDialerMode() == 0) {
	        if (intent.getAction().equals(OUTGOING_CALL)) {
	            // Marks the coming OFFHOOK as belonging to an intercepted call before it is
	            // handled.
	            outgoingCallPending = true;
	            handleOutgoingCall(context, intent);
	            return;
	        } else if (telephonyCallbacksEnabled && intent.getAction().equals(RINGING)) {
	            String phoneState = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
	            
	            // Example: the user dials natively and no NEW_OUTGOING_CALL was seen; OFFHOOK
	            // raises offhookCount to 1 and hangs up, then the following IDLE brings it to 0
	            // and redials the last call-log number from the client. An OFFHOOK after RINGING
	            // is an answered incoming call and is left alone.
	            if ((!ringing) && (!outgoingCallPending) && TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {
	                // A native outgoing call that was not handled above: hang it
	                // up and redial it from the client once the line is idle.
	                offhookCount++;
	                AppLog.logDebug(TAG, "onReceive() fallback - outgoing native call detected - hang up and prepare to substitute with call from client");
	                AppUtils.hangUpNativeCall(context);
	            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
	            	// IDLE clears both flags, so the next call starts from a clean state.
	            	outgoingCallPending = false;
	                ringing = false;
	                
	                if (offhookCount > 0) {
	                    offhookCount--;
	                    
	                    if (offhookCount == 0) {
	                        AppLog.logDebug(TAG, "onReceive() fallback - substitute native call with call from client");
	                        String redialNumber = getLastCalledNumber2(context);                           
	                        SipService.getCallManager().placeCall(redialNumber);
	                        AppLog.logInfo(TAG, "phone number2: " + redialNumber);
	                    }
	                }
	            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
	            	// RINGING marks an incoming call so that its OFFHOOK is not hung up.
	            	outgoingCallPending = false;
	                ringing=true;
	            }
	        } 
		}
	}
}
