package com.jalreto.mcclient.service.ui;

import android.content.Context;
import android.content.Intent;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.gui.call.CallCard;
import com.jalreto.mcclient.service.SimpleLog;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

/**
 * Creates and starts the intents for the call screens.
 */
public final class CallIntents {
	
	/**
	 * Each action string names a call screen; the receiving activity is chosen by this action, so
	 * changing a value breaks matching against whatever declares it.
	 */
	public final static String ACTION_OUTGOING_CALL_STARTED = "com.jalreto.mcclient.service.OUTGOING_CALL_STARTED";
	public final static String ACTION_INCOMING_CALL_RECEIVED = "com.jalreto.mcclient.service.INCOMING_CALL_RECEIVED";
	public final static String ACTION_IN_CALL  = "com.jalreto.mcclient.service.IN_CALL";
	public final static String ACTION_CALLBACK_STARTED = "com.jalreto.mcclient.service.CALLBACK_STARTED";
	public final static String ACTION_CALL_REVERSE_REQUEST_RECEIVED =
		"com.jalreto.mcclient.service.CALL_REVERSE_REQUEST_RECEIVED";
	
	public final static String ACTION_HANDOVER_END = "com.jalreto.mcclient.service.HANDOVER_END";
	
	/**
	 * Extra keys shared with the call screens; every start method below sets EXTRA_PHONE_NUMBER
	 * and EXTRA_CONTACT_NAME, only some set EXTRA_PHONE_TYPE.
	 */
	public final static String EXTRA_PHONE_NUMBER = "com.jalreto.mcclient.service.PHONE_NUMBER";
	public final static String EXTRA_PHONE_TYPE = "com.jalreto.mcclient.service.PHONE_TYPE";
	public final static String EXTRA_CONTACT_NAME = "com.jalreto.mcclient.service.CONTACT_NAME";
	public final static String ACTION_SERVICE_REGISTERED = "com.jalreto.mcclient.service.SERVICE_REGISTERED";
	public final static String EXTRA_DIVERSION_NAME =
		"com.jalreto.mcclient.service.DIVERSION_NAME";
	
	/**
	 * Phone type codes carried in EXTRA_PHONE_TYPE; handover end always sends PHONE_TYPE_2 and
	 * callback always sends PHONE_TYPE_3.
	 */
	public static final int PHONE_TYPE_0 = 0;
	public static final int PHONE_TYPE_1 = 1;
	public static final int PHONE_TYPE_2 = 2;
	public static final int PHONE_TYPE_3 = 3;
	public static final int PHONE_TYPE_4 = 4;
	public static final int PHONE_TYPE_5 = 5;
	
    /**
     * Creates an intent for the call card that can be started from an
     * activity or context.
     * 
     * @param context
     *            the context used to create the intent
     * @return an intent that can start the call card UI activity
     */
    public static Intent createCallCardIntent(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the caller may hold a non-activity context,
        // which cannot start an activity without it.
        return new Intent(context, CallCard.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }    
	
	/**
	 * Displays the end of the handover in the given context.
	 * @param context
	 * @param phoneNumber
	 * @param phoneName - used as contact name if no contact is found for the number.
	 */
	public static void startHandoverEnd(Context context, String phoneNumber, String phoneName) {
		
		// The address book name wins over the passed name; phoneName is shown only when the lookup
		// gives an empty result.
		String contactName = AppUtils.lookupContactName(phoneNumber);
		
		String actionHandoverEnd = ACTION_HANDOVER_END;
		Intent intent = new Intent(actionHandoverEnd);
		intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
		// When the caller identity is hidden, the looked-up name and phoneName are both ignored
		// and a fixed resource string is sent and logged instead.
		if (SipService.hideCallerIdentity) {
			intent.putExtra(EXTRA_CONTACT_NAME, AppUtils.getAppContext().getString(R.string.DTMF_ID_122));
			SimpleLog.logMessage("Update of incall screen with the following data: number = " + phoneNumber + ", name=" +AppUtils.getAppContext().getString(R.string.DTMF_ID_122));			
		} else {	
            intent.putExtra(EXTRA_CONTACT_NAME, AppUtils.isEmpty(contactName) ? phoneName : contactName );
            SimpleLog.logMessage("Update of incall screen with the following data: number = " + phoneNumber + ", name=" +(AppUtils.isEmpty(contactName) ? phoneName : contactName));    
		}				
		// Set after the extras, but setFlags replaces all earlier flags, so any flag added before
		// this line would be lost.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_PHONE_TYPE, PHONE_TYPE_2);
		
		context.startActivity(intent);
	}	
	
	/**
	 * Does the work of actually starting the activity in the service's context.
	 * @param intent
	 */
	private static void startIntent(Intent intent) {
		// All starts go through the service context rather than an activity, which is why every
		// intent here carries FLAG_ACTIVITY_NEW_TASK.
		Context context = SipService.getServiceContext();
		context.startActivity(intent);
	}
	
	/**
	 * This method creates an intent for outgoing call. The phone number is used as
	 * contact name if no contact is found for it.
	 * @param phoneNumber
	 */
	public static void startOutgoingCall(String phoneNumber) {		
		String contactName = AppUtils.lookupContactName(phoneNumber);
		
		String actionOutgoingCall = ACTION_OUTGOING_CALL_STARTED;	
		Intent intent = new Intent(actionOutgoingCall);
		intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
		
		if (SipService.hideCallerIdentity) {
			intent.putExtra(EXTRA_CONTACT_NAME, AppUtils.getAppContext().getString(R.string.DTMF_ID_122));
			SimpleLog.logMessage("Updating incall screen with the following data: number=" + phoneNumber + ", name="+ AppUtils.getAppContext().getString(R.string.DTMF_ID_122));
		} else {
		    // With no contact found, the number itself is shown as the name, so the screen never
		    // gets an empty name from this path.
		    intent.putExtra(EXTRA_CONTACT_NAME, AppUtils.isEmpty(contactName) ? phoneNumber : contactName);
		    SimpleLog.logMessage("Updating incall screen with the following data: number=" + phoneNumber + ", name="+ (AppUtils.isEmpty(contactName) ? phoneNumber : contactName));
			
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startIntent(intent);
	
	}
	
	
	/**
	 * This method creates an intent for outgoing call. The given name is used as
	 * contact name if no contact is found for the number.
	 * 
	 * @param phoneNumber
	 * @param name
	 */
	private static void startOutgoingCallWithName(String phoneNumber, String name) {
		String contactName = AppUtils.lookupContactName(phoneNumber);
		
		String actionOutgoingCall = ACTION_OUTGOING_CALL_STARTED;	
		Intent intent = new Intent(actionOutgoingCall);
		intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
		if (SipService.hideCallerIdentity) {
			intent.putExtra(EXTRA_CONTACT_NAME, AppUtils.getAppContext().getString(R.string.DTMF_ID_122));
			SimpleLog.logMessage("Updating incall screen with the following data: number=" + phoneNumber + ", name="+ AppUtils.getAppContext().getString(R.string.DTMF_ID_122));
		} else {
		    intent.putExtra(EXTRA_CONTACT_NAME, AppUtils.isEmpty(contactName) ? name : contactName);
		    SimpleLog.logMessage("Updating incall screen with the following data: number=" + phoneNumber + ", name="+ (AppUtils.isEmpty(contactName) ? name : contactName));
			
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startIntent(intent);
	}
	
	/**
	 * This method creates an intent for outgoing call with the given phone type.
	 * 
	 * @param phoneNumber
	 * @param phoneName - used as contact_name if no contact is found for the number
	 * @param phoneType
	 */
	public static void startOutgoingCallWithType(String phoneNumber, String phoneName, int phoneType) {
		String contactName = AppUtils.lookupContactName(phoneNumber);
		
		String actionOutgoingCall = ACTION_OUTGOING_CALL_STARTED;	
		Intent intent = new Intent(actionOutgoingCall);
		intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
		if (SipService.hideCallerIdentity) {
			intent.putExtra(EXTRA_CONTACT_NAME, AppUtils.getAppContext().getString(R.string.DTMF_ID_122));
			SimpleLog.logMessage("Updating incall screen with the following data: number=" + phoneNumber + ", name="+ AppUtils.getAppContext().getString(R.string.DTMF_ID_122));
		} else {
		    intent.putExtra(EXTRA_CONTACT_NAME, AppUtils.isEmpty(contactName) ? phoneName : contactName);
		    SimpleLog.logMessage("Updating incall screen with the following data: number=" + phoneNumber + ", name="+ (AppUtils.isEmpty(contactName) ? phoneName : contactName));
			
		}
		// Phone type is put only here and in the incoming and in-call paths; the plain outgoing
		// starts leave EXTRA_PHONE_TYPE unset.
		intent.putExtra(EXTRA_PHONE_TYPE, phoneType);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startIntent(intent);
	}
	
	/**
	 * This method is used by incoming call to start the call screen.
	 * 
	 * @param phoneNumber
	 * @param phoneName
	 * @param phoneType
	 * @param diversionName
	 */
	public static void startIncomingCall(String phoneNumber, String phoneName, int phoneType, String diversionName) {
		String contactName = AppUtils.lookupContactName(phoneNumber);
		
		String actionIncomingCall = ACTION_INCOMING_CALL_RECEIVED;
		Intent intent = new Intent(actionIncomingCall);
		intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
		intent.putExtra(EXTRA_PHONE_TYPE, phoneType);
		// Unlike the outgoing paths, incoming calls ignore the hide-caller-identity setting and
		// always show the contact or given name.
		intent.putExtra(EXTRA_CONTACT_NAME, AppUtils.isEmpty(contactName) ? phoneName : contactName);
		// The diversion extra is added only when non-empty, so the screen must treat a missing
		// extra as no diversion.
		if (AppUtils.isNotEmpty(diversionName)) {
			intent.putExtra(EXTRA_DIVERSION_NAME, diversionName);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startIntent(intent);
	}
	
	private static void startCallback(String phoneNumber) {
		String contactName = AppUtils.lookupContactName(phoneNumber);
		
		String actionCallbackStarted = ACTION_CALLBACK_STARTED;
		Intent intent = new Intent(actionCallbackStarted);
		intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
		intent.putExtra(EXTRA_PHONE_TYPE, PHONE_TYPE_3);
		intent.putExtra(EXTRA_CONTACT_NAME, AppUtils.isEmpty(contactName) ? phoneNumber : contactName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startIntent(intent);
	}
	
	private static void startCallReverseRequest(String phoneNumber, String routingNumber) {
		// No contact lookup here: the routing number is shown directly in the name field.
		String contactName = routingNumber;
		
		String actionCallbackStarted = ACTION_CALL_REVERSE_REQUEST_RECEIVED;
		Intent intent = new Intent(actionCallbackStarted);
		intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
		intent.putExtra(EXTRA_CONTACT_NAME, contactName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startIntent(intent);
	}
	
	public static void startInCall(String phoneNumber, String phoneName, int phoneType) {
		Intent intent = createInCallIntent(phoneNumber, phoneName);
		// Added after createInCallIntent returns, so startInCallActivity, which skips this step,
		// starts the same screen without a phone type.
		intent.putExtra(EXTRA_PHONE_TYPE, phoneType);
		Context context = SipService.getServiceContext();
		context.startActivity(intent);
	}
	
	private static Intent createInCallIntent(String phoneNumber, String phoneName) {
		
		String contactName = AppUtils.lookupContactName(phoneNumber);
		
		String actionInCall = ACTION_IN_CALL;			
		Intent intent = new Intent(actionInCall);
		intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);			
		if (SipService.hideCallerIdentity) {
			intent.putExtra(EXTRA_CONTACT_NAME, AppUtils.getAppContext().getString(R.string.DTMF_ID_122));			
			SimpleLog.logMessage("Update of incall screen with the following data: number = " + phoneNumber + ", name=" + AppUtils.getAppContext().getString(R.string.DTMF_ID_122));
		} else {
			intent.putExtra(EXTRA_CONTACT_NAME, AppUtils.isEmpty(contactName) ? phoneName : contactName);
			SimpleLog.logMessage("Update of incall screen with the following data: number = " + phoneNumber + ", name=" + (AppUtils.isEmpty(contactName) ? phoneName : contactName));
			
		}
		// This second log line repeats the chosen name even when the identity is hidden and a
		// different name was sent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SimpleLog.logMessage("Update of incall screen with the following data: number = " + phoneNumber + ", name=" + (AppUtils.isEmpty(contactName) ? phoneName : contactName));
		
		return intent;
		
	}

	/**
	 * Starts the in call activity.
	 * @param phoneNumber
	 * @param phoneName
	 */
	private static void startInCallActivity(String phoneNumber, String phoneName) {
		Intent intent = createInCallIntent(phoneNumber, phoneName);
		Context context = SipService.getServiceContext();
		context.startActivity(intent);
	}
}
