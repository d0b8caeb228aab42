/*
 * Copies a call log entry into a list row whose id is 0, and keeps the row's list position and a
 * date-based sort key. Both constructors run the same steps on different inputs.
 */
package com.jalreto.mcclient.calllog;

/**
 * A CallEntry with id 0 that also carries its list position and a date-based sort key computed
 * once at construction.
 */
final class CallListEntry extends CallEntry {

    final CallHistoryFragment fragment;

    int position;
    private String sortKey;

    public CallListEntry(CallHistoryFragment callLogFragment, CallEntry callEntry, int position) {
        super(0, callEntry.number, callEntry.name, callEntry.date, callEntry.duration, callEntry.type, callEntry.numberType, callEntry.isNew);
        sortKey = null;
        this.fragment = callLogFragment;
        // formatDate runs after super(...) has set the inherited date, so the key is built from
        // the copied values.
        sortKey = formatDate();
        this.position = position;
    }

    private CallListEntry(CallHistoryFragment callLogFragment, String number, String name,
                       long date, int duration, int type, int numberType, boolean isNew, int pos) {
        super(0, number, name, date, duration, type, numberType, isNew);
        sortKey = null;
        this.fragment = callLogFragment;
        sortKey = formatDate();
        this.position = pos;
    }

}
