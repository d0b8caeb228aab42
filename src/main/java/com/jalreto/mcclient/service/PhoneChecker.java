package com.jalreto.mcclient.service;

import com.jalreto.call.prefs.EmergencyCallNumbers;
import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.settings.ExceptionNumbers;

import java.util.ArrayList;

/**
 * This is a utility class that determines certain categories into which a phone number can fall.
 */
public final class PhoneChecker
{
	/**
	 * Method to determine if a number can cause a call to be aborted
     * @param remotePhoneNumber number to test
     */
    public static boolean isAbortCallPhoneNumber(String remotePhoneNumber)
    {
        // Returns false when the number starts with any non-blank abort prefix, and true
        // otherwise, including for a blank number.
        boolean isAbortNumber = true;

        ArrayList<String> abortPrefixList = new ArrayList<String>(5);
        abortPrefixList.add(AppSettings.getAbortPrefix1());
        abortPrefixList.add(AppSettings.getAbortPrefix2());
        abortPrefixList.add(AppSettings.getAbortPrefix3());
        for (String tmpAbortPrefix : abortPrefixList)
        {
            AppLog.logError(PhoneChecker.class.getSimpleName(),
                    "isAbortCallPhoneNumber:::" + tmpAbortPrefix);
            // A blank prefix is skipped, since every string starts with an empty prefix.
            if (!AppUtils.isBlank(tmpAbortPrefix) && !AppUtils.isBlank(remotePhoneNumber))
            {
                if (remotePhoneNumber.startsWith(tmpAbortPrefix))
                {
                    isAbortNumber = false;
                    break;
                }
            }
        }
        return isAbortNumber;
    }

    /**
     * Method to determine if a number is an emergency call number
     * @param remotePhoneNumber
     */
    public static boolean isEmergencyCallNumber(String remotePhoneNumber)
    {
        // An exact, case-sensitive match against the list; a null list or null number gives false.
        boolean isEmergencyNumber = false;
        String[] EMERGENCY_NUMBERS = EmergencyCallNumbers.getNumbers();
        if (EMERGENCY_NUMBERS != null)
        {
            for (String emergencyCallNumber : EMERGENCY_NUMBERS)
            {
                if (emergencyCallNumber.equals(remotePhoneNumber))
                {
                    isEmergencyNumber = true;
                    AppLog.logDebug("PhoneChecker",
                            "isEmergencyCallNumber " + remotePhoneNumber);
                    break;
                }
            }
        }
        return isEmergencyNumber;
    }

	/**
	 * Method to determine if a number is an exception number
     * @param remotePhoneNumber number to test
     */
    private static boolean isReservedNumber(String remotePhoneNumber)
    {
        // A case-insensitive match against the exception numbers; blank entries or a blank number
        // never match.
        boolean isReserverdNmber = false;

        ArrayList<String> exceptionNumbers = ExceptionNumbers.getExceptionNumbers();
        for (String reserverdNumber : exceptionNumbers)
        {
            AppLog.logError("PhoneChecker", "added " + reserverdNumber + "to reserved numbers");
            if (!AppUtils.isBlank(reserverdNumber) && !AppUtils.isBlank(remotePhoneNumber))
            {
                if (remotePhoneNumber.equalsIgnoreCase(reserverdNumber))
                {
                    isReserverdNmber = true;
                    break;
                }
            }
        }
        return isReserverdNmber;
    }
}
