/*
 * Turns the dialog index into a selection id through the service's selectionIds array, read at
 * click time. Id 5 sends an SMS; every other id sets the static callMode before makeCall runs. The
 * hosting activity, when one is given, is closed either way.
 */
package com.jalreto.mcclient.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.jalreto.features.AppUtils;

// Executes the user's phone number selection.
final class CallSelectionListener implements DialogInterface.OnClickListener {
	final SipService service;

	final Context context;

	final String number;

	final Activity activity;
	
	CallSelectionListener(SipService service, final Context context1,
			final String number1, final Activity activity1) {
		this.service = service;
        this.context = context1;
        this.number = number1;
        this.activity = activity1;
    }

	@Override
	public final void onClick(DialogInterface dialog, int index) {
        boolean smsFlag = false;
        final int selectedItemId = service.selectionIds[index];
        AppLog.logDebug("makeCallWithSelection", "index: " + index);
        AppLog.logDebug("makeCallWithSelection", "selectedItemId: " + selectedItemId);
        // Ids map to call modes as 1 to 1, 2 to 2, 3 to 0, 4 to 3, and 0 or any unknown id to 4;
        // for example, index 2 with selectionIds {3, 5, 1} gives id 1 and callMode 1.
        switch (selectedItemId) {
            case 0:
            default:
            	SipService.callMode = 4;
                break;

            case 1:
            	SipService.callMode = 1;
                break;

            case 2:
            	SipService.callMode = 2;
                break;

            case 3:
            	SipService.callMode = 0;
                break;

            case 4:
            	SipService.callMode = 3;
                break;

            case 5:
                AppUtils.sendSms(context, number);
                smsFlag = true;
                break;
        }
		if (!smsFlag) {
		    service.makeCall(number);
        }
        
        if (activity != null) {
            activity.finish();
        }
    }
}
