/*
 * Detects a SIM card change by comparing the serial number from TelephonyManager with the number
 * stored in AppSettings. When nothing is stored yet, the current serial is saved under "sim" and
 * "home_sim" in ExtraSettings, and no switch is reported. checkSimSwitch latches a detected switch
 * in simSwitched, and consumeSimSwitch returns that flag and clears it, so each detection is
 * reported once. isSimChanged performs the same comparison without touching the flag.
 */
package com.jalreto.mcclient.service;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.settings.SettingsStore;

public final class SimSwitchControl {

	public SimSwitchControl(final Context context) {
		super();

        this.context = context;
        
        telephony = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }
	
	private static final String logTag = "SIMSwitchControl";
    /**
     * While true, every check logs the old and new serials and the line number.
     */
    private static boolean debug = true;
    
	private final Context context;
	private final TelephonyManager telephony;
	private boolean simSwitched;
    
	/**
	 * Static, so it can be checked before any SimSwitchControl instance exists.
	 */
	public static boolean hasStoredSimNumber() {
        final String oldNumber = AppSettings.getStoredSimNumber();
        
        if (debug && !AppUtils.isEmpty(oldNumber)) {
            AppLog.logDebug(logTag, "old number is: " + oldNumber);
        }
        
        return !AppUtils.isEmpty(oldNumber);
    }
	
	private boolean isSimChanged() {
        final String newNumber = telephony.getSimSerialNumber();
        final String oldNumber = AppSettings.getStoredSimNumber();

        if (debug) {
            AppLog.logDebug( logTag, "isOldSIMAvailable()= " + !AppUtils.isEmpty(oldNumber));
            AppLog.logDebug(logTag, "new sim card number is " + newNumber + "old one is: " + oldNumber + ".");
            AppLog.logDebug(logTag, "new sim card telephone is " + telephony.getLine1Number() + ".");
        }

        // First run: the current serial becomes the stored number, and the old value is read again
        // only on later calls.
        if (AppUtils.isEmpty(oldNumber)) {
        	AppUtils.clearOldNumber();
            SettingsStore.putString(SipService.getAppContext(), "ExtraSettings", "sim", newNumber);
            SettingsStore.putString(SipService.getAppContext(), "ExtraSettings", "home_sim", newNumber);
        }
        // Example: stored "A", current "B" gives true; a current serial that is empty or equal to
        // the stored one gives false, and so does an empty stored value, even right after the
        // current serial was saved.
        return (AppUtils.isEmpty(newNumber) ?
        		false : newNumber.equals(oldNumber) ?
        				false : !AppUtils.isEmpty(oldNumber));
    }
    public final void checkSimSwitch() {
    	final String newNumber = telephony.getSimSerialNumber();
        final String oldNumber = AppSettings.getStoredSimNumber();

        if (debug) {
            AppLog.logDebug( logTag, "isOldSIMAvailable()= " + !AppUtils.isEmpty(oldNumber));
            AppLog.logDebug(logTag, "new sim card number is " + newNumber + "old one is: " + oldNumber + ".");
            AppLog.logDebug(logTag, "new sim card telephone is " + telephony.getLine1Number() + ".");
        }

        // Same first-run storing as isSimChanged, before comparing.
        if (AppUtils.isEmpty(oldNumber)) {
        	AppUtils.clearOldNumber();
            SettingsStore.putString(SipService.getAppContext(), "ExtraSettings", "sim", newNumber);
            SettingsStore.putString(SipService.getAppContext(), "ExtraSettings", "home_sim", newNumber);
        }
        
        if ((AppUtils.isEmpty(newNumber) ?
        		false : newNumber.equals(oldNumber) ?
        				false : !AppUtils.isEmpty(oldNumber))) {        	
        	AppLog.logDebug(logTag, "Sim Number was switched");
        	simSwitched = true;
        }
    }
    
    /**
     * Returns the latched flag and resets it, so a second call without a new checkSimSwitch
     * detection returns false.
     */
    public final boolean consumeSimSwitch() {
    	if (debug)
    		AppLog.logDebug(logTag, "mSIMSwitchOn= " + simSwitched);
    	
    	final boolean result = simSwitched;
    	simSwitched = false;
    	
    	return result;
    }
    public final boolean isSimCardPresent()
    {
    	// Only SIM_STATE_READY counts; absent, locked or unknown states all return false.
    	final boolean result = telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
        AppLog.logInfo(logTag, "isSimCardExist? " + result);
        return result;
    }
}
