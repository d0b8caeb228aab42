/*
 * Watches the phone's GSM call state and forwards each change to a StateListener as a number: idle
 * as 8, ringing as 6, off-hook as 10. Registration with TelephonyManager happens in the
 * constructor and lasts until stopListening. On ringing, while no SIP call is active, it checks
 * the caller against the enterprise numbers from AppSettings. On a match it marks the call in
 * SipService's static fields, including a label built from two string resources.
 */
package com.jalreto.mcclient.service;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.nordemex.nfonclient.gui.R;

public final class GsmCallStateListener extends PhoneStateListener {
    private static final String TAG = "GsmCallStateListener";
    private final StateListener callStateCallback;
    private final TelephonyManager telephonyManager;
    /**
     * Starts at 0, the value of CALL_STATE_IDLE, so an initial idle report counts as no change and
     * is not forwarded.
     */
    private int lastCallState = 0;

    public GsmCallStateListener(Context ctx, StateListener callStateCallback) {
        this.callStateCallback = callStateCallback;

        telephonyManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(this, LISTEN_CALL_STATE);
    }

    /**
     * Enterprise numbers are stored as one dash-separated string, e.g. "0301234-0405678" gives two
     * entries; PhoneNumberUtils.compare matches loosely, so formatting differences between the
     * caller and an entry need not prevent a match.
     */
    private static boolean isEnterpriseNumber(String number) {
        String[] numbers = AppSettings.getEnterpriseNumbers().split("-");
        for (int i = 0; i < numbers.length; i++) {
            if (PhoneNumberUtils.compare(number, numbers[i]))
                return true;
        }
        return false;
    }

    public final void stopListening() {
        telephonyManager.listen(this, LISTEN_NONE);
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        AppLog.logInfo(TAG, "onCallStateChanged to " + state
                + " from number " + incomingNumber);
        super.onCallStateChanged(state, incomingNumber);

        // Repeated reports of the same state are ignored, so the callback fires once per
        // transition.
        if (lastCallState != state) {
            lastCallState = state;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    callStateCallback.onStateChanged(8);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    try {
                        SimpleLog.logMessage("Receiving GSM call from number " + incomingNumber);

                        if (!SipService.getInstance().isInCall()) {
                            if (!(AppUtils.isEmpty(incomingNumber))
                                    && isEnterpriseNumber(incomingNumber)) {
                                // A number already set in SipService is kept together with its
                                // label; label and number are filled in only when the number is
                                // empty.
                                if (AppUtils.isEmpty(SipService.incomingCallNumber)) {
                                    SipService.incomingCallLabel = SipService
                                            .getContext().getString(R.string.EXTRA_FEATURE_HERO_CALL)
                                            + " "
                                            + SipService.getContext().getString(R.string.call_card_via_office);
                                    SipService.incomingCallNumber = incomingNumber;
                                }
                                SipService.isEnterpriseCall = true;
                                // Records when the enterprise call began ringing.
                                SipService.enterpriseCallTime = System.currentTimeMillis();
                            }
                        }
                        AppLog.logError(TAG, "Is Enterprise Call: " + SipService.isEnterpriseCall);
                        AppLog.logError(TAG, "IncomingCallNumber: " + SipService.incomingCallNumber);
                    } catch (Exception e) {
                        AppUtils.logException(TAG, e);
                    }
                    callStateCallback.onStateChanged(6);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callStateCallback.onStateChanged(10);
                    break;
            }
        }
    }
}
