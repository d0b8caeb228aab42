/*
 * Records calls in the app's own call history and removes entries from the Android system call log
 * whose numbers match configured prefixes, suffixes and service numbers. updateCallLog2 turns a
 * CallInfo into an outgoing, missed or incoming internal entry, and missed ones also raise a
 * notification. Removal runs through three Runnable tasks posted with a 2-second delay: a bulk
 * clean-up, and two tasks that each delete only the newest system entry. Deletions from the system
 * log synchronize on the shared LOCK, and the matching helpers read their candidate values from
 * AppSettings on each call.
 */
package com.jalreto.mcclient.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.provider.CallLog;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SimpleLog;
import com.jalreto.mcclient.service.ui.NotificationHelper;
import com.nordemex.nfonclient.gui.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adds entries to the internal call log and removes entries from the system call log.
 */
public final class CallLogWriter {
    private static final String TAG = "CallLogWriter";

    /**
     * Package-private so the posted tasks can reach the content resolver through the writer; also
     * used for strings, the call history and notifications.
     */
    final            Context context;
    
    public CallLogWriter(Context context) {
    	this.context = context;
    }
    
    /** 
     * Delete all call logs that match the given number (missed calls are kept).
     * 
     * @param number A phone number pattern
     */
    void deleteCallLogsByNumber(String number, boolean completeNumber) {
        // A null or empty number does nothing, which avoids a bare "%" pattern that would match
        // every non-missed entry.
        if (AppUtils.isNotEmpty(number)) {
            // The number is bound as a query argument, and entries of the missed type are
            // excluded, so missed calls survive any clean-up.
            String whereClause = CallLog.Calls.NUMBER + " LIKE ?" +
                                 " AND " + CallLog.Calls.TYPE + " != '" + CallLog.Calls.MISSED_TYPE + "'";
            String pattern = null;
            // Example: "*31" with completeNumber gives "%*31%", matching "*310301234"; without it,
            // "%*31" matches only numbers that end in "*31".
            if (completeNumber) {
                // the number may be followed by DTMF digits
                pattern = "%" + number + "%";
            } else {
                // the number must end with the given value
                pattern = "%" + number;
            }
            try {
                int deleted;
                // Shares the lock with the two last-entry tasks, so their read-then-delete steps
                // never interleave with this bulk delete.
                synchronized (LOCK) {
                    deleted = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, whereClause, new String[] { pattern });
                }
                AppLog.logDebug(TAG, deleted + " call logs with number " + number + " are deleted. Can have DTMF ? " + completeNumber);
            } catch (Exception e) {
                AppUtils.log(TAG, "failed to delete call logs", e);
            }
        }
    }

    final public void scheduleCleanUp() {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one; the task runs there after 2000 ms.
        new Handler().postDelayed(new CleanUpCallLogTask(this), 2000);
    }

    /**
     * Returns true when the given number equals or ends with any non-empty entry of the
     * dash-separated clean-up suffix setting; null or empty input gives false.
     */
    static boolean matchesCleanUpSuffix(String suffix) {
        // Go through all additional endings that may need to be deleted.
        String additionalEndings  = AppSettings.getCleanUpSuffixes();
        // Example: the setting "12-345" gives the endings "12" and "345".
        String[] endingList       = additionalEndings.split("-");
        boolean cleanUpCallBackLog       = false;
        int length                = 0;
        if (AppUtils.isNotEmpty(suffix)) {
            for (int i = 0; i < endingList.length; i++) {
                length = endingList[i].length();
                // Empty endings, from "12--345" or a leading dash, are skipped; an empty ending
                // would otherwise match any number.
                if (length == 0) {
                    continue;
                }
                // With endings "12" and "345", "98712" matches through its last two characters and
                // "12" matches exactly, while "2" is too short to match either.
                if (suffix.length() == length && suffix.equals(endingList[i]) ||
                    (suffix.length() > length) && suffix.substring(suffix.length()-length).equals(endingList[i])) {
                    cleanUpCallBackLog = true;
                    break;
                }
            }
        }
        return cleanUpCallBackLog;
    }

    /** Replaces encoded "#" characters in the number. */
    private static String decodeNumber(String number) {
        // Example: "*31%23123" becomes "*31#123"; null, empty, or numbers without "%23" come back
        // unchanged.
        return !AppUtils.isEmpty(number) && number.contains("%23") ? number.replaceAll("%23", "#") : number;
    }
    
    /**
     * The time is in epoch milliseconds; a time in the future gives a negative difference and so
     * also counts as recent.
     */
    public static boolean isRecentCall(long time) {
        AppLog.logInfo(TAG, " System.currentTimeMillis() - time:  " + (System.currentTimeMillis() - time));
        
        // recent means less than 25 seconds ago
        return System.currentTimeMillis() - time < 25000L;
    }
    
    /**
     * Tests whether number1 exactly equals any candidate built from the settings and number2.
     * Example: with the prefix "*55" and number2 "0301234", the candidates include "*55",
     * "*550301234" and "*55,0301234".
     */
    public static boolean matchesCleanUpNumber(String number1, String number2) {
    	ArrayList<String>  cleanUpNumber = new ArrayList<String>();
        
    	cleanUpNumber.add(AppSettings.getLocalCallAsAppointmentPrefix());
    	String localCallAsAppointmentPrefix = AppSettings.getLocalCallAsAppointmentPrefix();
    	cleanUpNumber.add(localCallAsAppointmentPrefix);
        if (AppUtils.isNotEmpty(localCallAsAppointmentPrefix) && AppUtils.isNotEmpty(number2)) {
            cleanUpNumber.add(localCallAsAppointmentPrefix + number2);
            // On devices whose model name contains "htc hero" (any case), "p" replaces the comma
            // between prefix and number.
            if(android.os.Build.MODEL.toLowerCase().contains("htc hero")) {
                cleanUpNumber.add(localCallAsAppointmentPrefix + "p" + number2);
            }
            else {
                cleanUpNumber.add(localCallAsAppointmentPrefix + "," + number2);
            }
        }
    	String callAsAppointmentPrefix = AppSettings.getCallAsAppointmentPrefix();
    	cleanUpNumber.add(callAsAppointmentPrefix);
        if (AppUtils.isNotEmpty(callAsAppointmentPrefix) && AppUtils.isNotEmpty(number2)) {
            cleanUpNumber.add(callAsAppointmentPrefix + number2);
            if(android.os.Build.MODEL.toLowerCase().contains("htc hero")) {
                cleanUpNumber.add(callAsAppointmentPrefix + "p" + number2);
            }
            else {
                cleanUpNumber.add(callAsAppointmentPrefix + "," + number2);
            }
        }
    	cleanUpNumber.add(AppSettings.getCallPrefix());
    	// Here each suffix becomes an exact candidate, unlike matchesCleanUpSuffix, which tests
    	// endings.
    	String[] suffixes = AppSettings.getCleanUpSuffixes().split("-");
    	for (String suffix : suffixes) {
            cleanUpNumber.add(suffix);
    	}
    	cleanUpNumber.add(AppSettings.getCallBackNumber());
    	cleanUpNumber.add(AppSettings.getCallThroughNumber());
    	
    	for (String nr: cleanUpNumber) {
    	    AppLog.logDebug(TAG, "number from calllog='" + number1 + "', number to delete='" + nr + "'");
    	    // Case-sensitive exact comparison; the first hit returns true without checking the
    	    // remaining candidates.
    	    if (nr.equals(number1)) {
    	        AppLog.logDebug(TAG, "matchesCleanUpNumber = true");
    	        return true;
    	    }
    	}
    	return false;
    }
    
    /* 
     * Builds the content values of a call log entry.
     */
    private static ContentValues createCallLogValues(
        final String name,
        final String number,
        final int type,
        final int duration,
        final long date) {
        // Capacity five matches the five columns put below.
        final ContentValues values = new ContentValues(5);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        return values;
    }
    
    /** This creates entries for missed calls that must not have a duration. */
    private static ContentValues createMissedCallValues(
            final String name,
            final String number,
            final long date) {
    	final ContentValues values = new ContentValues(5);
    	values.put(CallLog.Calls.CACHED_NAME, name);
    	values.put(CallLog.Calls.NUMBER, number);
        // The duration is fixed at 0 and the type at missed, whatever the call lasted.
        values.put(CallLog.Calls.DURATION, 0);
    	values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
    	values.put(CallLog.Calls.DATE, date);
    	return values;
    }
   
    private void addIncomingCallLog ( final String name,
            							final String number,
            							final int duration,
            							final long date) {
     	addInternalCallLog(name, number, CallLog.Calls.INCOMING_TYPE ,duration, date);
     }

    /** Deletes the last system call log entry if it matches the given number or is recent.
     * 
     * @param number Unfiltered phone number.
     */
    final public void scheduleLastCallLogDeletion(String number) {
        // The number is kept as given and later compared through matchesCleanUpNumber as its
        // second argument; the newest entry is checked 2000 ms after this call.
        new Handler().postDelayed(new DeleteLastCallLogTask(this, number), 2000);
    }

    /**
     * Adds an entry for the given call to the internal call log.
     * 
     * @param callInfo The information about the call
     */
    public final void updateCallLog2 (final CallInfo callInfo) {
        // A null argument is logged and ignored rather than thrown.
        if (callInfo == null) {
            AppLog.logWarning(TAG, "updateCallLog() - aborting - callInfo is null");
            return;
        }

        // NO_CALL_LOG suppresses the internal entry entirely, including any missed-call
        // notification.
        if (callInfo.type == CallLogType.NO_CALL_LOG) {
            AppUtils.log(TAG, "NO_CALL_LOG, return.", LogLevel.DEBUG);
            return;
        }
        AppUtils.log(TAG, "CallLogType.COMPLETED_ELSEWHERE? " + (callInfo.type == CallLogType.COMPLETED_ELSEWHERE), LogLevel.DEBUG);
        
        // Filter phone number to remove encoded "#" characters.
        String nr = callInfo.number;
        // Same decoding as decodeNumber.
        if (!AppUtils.isEmpty(nr) && nr.contains("%23")) {
            nr = nr.replaceAll("%23", "#");
        }
        // An empty number is replaced by the localized unknown label, which is then used for the
        // name lookup and stored as the entry's number.
        if (AppUtils.isEmpty(nr) && this.context != null) {
            nr = this.context.getString(R.string.unknownName);
        }
        
        // Try to resolve the contact name for the number.
        final String name = AppUtils.lookupName(nr);
        // Writes into the caller's CallInfo: a resolved contact name replaces the given one, and
        // an empty lookup keeps it.
        callInfo.name = AppUtils.isEmpty(name) ? callInfo.name : name;
        
        AppLog.logDebug(TAG, "updateCallLog() - nr = " + nr);
        
        // Without a start date the entry is stamped with the current time and given a zero
        // duration.
        if (callInfo.date == null) {
            // Branch order matters: an answered outgoing call is not logged as outgoing; it goes
            // on to the missed test and, failing that, is logged as incoming.
            if(callInfo.outgoing && !callInfo.answered) {
                SimpleLog.logMessage("Update call log entry (Outgoing call; name="+callInfo.name+", number="+nr+").");
                addOutgoingCallLog(callInfo.name, nr, 0, System.currentTimeMillis());
                
            } else if(callInfo.missed && callInfo.type != CallLogType.COMPLETED_ELSEWHERE) { // calls completed elsewhere are not logged as missed
                SimpleLog.logMessage("Update call log entry (Missed Call; name="+callInfo.name+", number="+nr+").");
                addMissedCallLog(callInfo.name, nr, System.currentTimeMillis());
                
            } else {
                SimpleLog.logMessage("Update call log entry (Incoming Call; name="+callInfo.name+", number="+nr+").");
                addIncomingCallLog(callInfo.name, nr, 0, System.currentTimeMillis());
                
            }
        } else {

            // Calculate the call duration in seconds from time to current (now) time.
            int duration = (int) (new Date().getTime() - callInfo.date.getTime()) / 1000;
            
            // Here the duration is the time since the start in whole seconds; for example 65,400
            // ms elapsed gives 65, and the entry keeps the original start date.
            if(callInfo.outgoing && !callInfo.answered) {
                SimpleLog.logMessage("Update call log entry (Outgoing call; name="+callInfo.name+", number="+nr+").");
                addOutgoingCallLog(callInfo.name, nr,  duration, callInfo.date.getTime());
                
            } else if(callInfo.missed && callInfo.type != CallLogType.COMPLETED_ELSEWHERE) {// calls completed elsewhere are not logged as missed
                SimpleLog.logMessage("Update call log entry (Missed Call; name="+callInfo.name+", number="+nr+").");
                addMissedCallLog(callInfo.name, nr, callInfo.date.getTime());
                
            } else {
                SimpleLog.logMessage("Update call log entry (Incoming Call; name="+callInfo.name+", number="+nr+").");
                addIncomingCallLog(callInfo.name, nr, duration, callInfo.date.getTime());
            }
        }
        
        AppLog.logDebug(TAG, "updateCallLog() - end");
    }

    final public void scheduleCallBackLogCleanUp() {
        // Posts the call-back clean-up on the caller's Looper thread after 2000 ms.
        new Handler().postDelayed(new CleanUpCallBackLogTask(this), 2000);
    }
    
    private void addOutgoingCallLog(final String name, 
                                    final String number, 
                                    final int duration,
                                    final long date) {
        addInternalCallLog(name, number, CallLog.Calls.OUTGOING_TYPE, duration, date);
    }

    private void addInternalCallLog(final String name, 
                                    final String number,
                                    final int logType,
                                    final int duration,
                                    final long time) {
        
        // Don't add entries for the mailbox number
        if (number != null && number.equalsIgnoreCase(AppSettings.getMailboxNumber())) {
            return;
        }
        
        // Passes 0 and false for the unnamed fields, where addMissedCallLog passes true as the
        // last argument.
        final CallEntry entry = new CallEntry(0, number, name, time, duration, logType, 0, false);
        // The result is only logged; a failed insert does not stop the caller.
        final long result = CallHistory.addEntry(context, entry);
        AppLog.logDebug(TAG, "added item to internal call log - result=" + result);
    }
    
    /**
     * Unlike addInternalCallLog, this path has no mailbox-number check.
     */
    private void addMissedCallLog (final String name, final String number, final long date) {
        final NotificationHelper helper = new NotificationHelper(context);
        final CallHistory callHistory = CallHistory.getInstance(context);
        final CallEntry entry = new CallEntry(0, number, name, date, 0, CallLog.Calls.MISSED_TYPE, 0, true);
        CallHistory.addEntry(context, entry);
        // The count is read after the entry has been added.
        final int newCalls = callHistory.getNewMissedCallsCount();
        
        // The notification shows the contact name when known, otherwise the number.
        helper.notifyMissedCalls(newCalls, AppUtils.isEmpty(name) ? number : name);
    }
            
    /**
     * Shared by deleteCallLogsByNumber and the two last-entry tasks to serialize their deletions
     * from the system call log.
     */
    final static Object LOCK = new Object();
}
