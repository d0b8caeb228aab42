/*
 * Holds one call-log row as plain fields. The fields are protected, so CallHistory, in the same
 * package, reads them directly when it writes rows and fills them through the constructor from
 * query results.
 */
package com.jalreto.mcclient.calllog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CallEntry {
        
    protected long id;
    protected String number;        
    protected String name;
    /**
     * Epoch milliseconds, which formatDate renders as a date.
     */
    protected long date;            
    protected int duration; 
    protected int type;
    protected int numberType;
    /**
     * Stored as 1 or 0 in the entry_new column.
     */
    protected boolean isNew;
    
    
    public CallEntry(final long id, final String number, final String name, final long date, final int duration, final int type, final int numberType, final boolean isNew) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.date = date;
        this.duration = duration;
        this.type = type;
        this.numberType = numberType; 
        this.isNew = isNew;
    }

    /**
     * Formats date as year-month-day in the default time zone; for example, date 86400000 gives
     * 1970-01-02 when that zone is UTC.
     */
    public final String formatDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(date));
    }
    
    @Override
    public String toString() {
        return "id=" + id + ", number=" + number + ", name=" + name + ", date=" + date + ", duration=" + duration + 
        ", type=" + type + ", numberType=" + numberType + ", newEntry=" + isNew; 
    }
    
    

}
