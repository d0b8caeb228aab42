/*
 * Two checks that match a call log row with a finished call: the same number, and a recent date.
 */
package com.jalreto.mcclient.calllog;

import android.telephony.PhoneNumberUtils;

/**
 * Tests that tell whether a call log row belongs to a call that just ended.
 */
final class CallLogMatcher {

    private CallLogMatcher() {
    }

    /**
     * Returns whether both numbers name the same phone, ignoring the separators between digits.
     */
    static boolean isSameNumber(final String number1, final String number2) {
        // A null on either side returns false before PhoneNumberUtils.compare is reached, so
        // compare never receives null.
        return number1 != null && number2 != null && PhoneNumberUtils.compare(number1, number2);
    }

    /**
     * Returns whether a row dated at the given time in milliseconds is less than 25 seconds old.
     */
    static boolean isRecent(final long time) {
        // The age limit lives in CallLogWriter; this method only forwards to it.
        return CallLogWriter.isRecentCall(time);
    }
}
