/*
 * Mutable holder for one call's number, contact name, start date, call id, direction flags and
 * special log handling, handed to CallLogWriter.updateCallLog2. Every constructor sets missed to
 * true. The one- and two-argument forms also mark the call outgoing and unanswered and leave name
 * and callId null. The type field stays null unless set, and a null date makes the writer use the
 * current time.
 */
package com.jalreto.mcclient.calllog;

import java.util.Date;

/**
 * Container for all call information needed by the call log.
 */
public final class CallInfo {
    public Date date;
    public String number;
    public String name;
    public String callId;
    public boolean missed;
    public boolean outgoing;
    public boolean answered;
    public CallLogType type;

    public CallInfo(String number) {
        this(null, number);
    }
    
    public CallInfo(String callId, Date date, String number, String name, boolean outgoing) {
        this(callId, date, number, name, outgoing, false);
    }

    public CallInfo(String callId, Date date, String number, String name, boolean outgoing, boolean answered) {
        this.callId = callId;
        this.date = date;
        this.number = number;
        this.name = name;
        this.missed = true;
        this.outgoing = outgoing;
        this.answered = answered;
    }
    
    public CallInfo(Date date, String number) {
        this.callId = null;
        this.date = date;
        this.number = number;
        this.missed = true;
        this.outgoing = true;
        this.answered = false;
    }


}
