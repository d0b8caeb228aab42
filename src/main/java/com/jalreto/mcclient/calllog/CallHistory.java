/*
 * Stores the app's own call log in a single SQLite table and reads it back as CallEntry objects.
 * One process-wide instance is created by getInstance with the first Context it sees, and it owns
 * one writable database opened through CallHistoryDbHelper; every query and update goes through
 * that connection. Writes that add or clear rows call notifyListeners, which calls onChanged on
 * every registered CallListener, and the listener list is static and shared. Read methods close
 * their cursor in a finally block and log query errors instead of throwing, so on failure callers
 * get null, zero, an empty string or a partial list.
 */
package com.jalreto.mcclient.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.AppLog;

import java.util.ArrayList;
import java.util.List;

public final class CallHistory {
        
    /**
     * CallHistoryDbHelper also uses this name when it builds its CREATE TABLE statement.
     */
    public static final String TABLE_NAME = "call_log";
    
    public static final String COLUMN_ID = "_id";
    /** Phone number */
    public static final String COLUMN_NUMBER = "entry_number";
    /** Name */
    public static final String COLUMN_NAME = "entry_name";
    /** timestamp in milliseconds */
    public static final String COLUMN_DATE = "entry_date";
    public static final String COLUMN_DURATION = "entry_duration";
    /** see TYPE_ values */
    public static final String COLUMN_TYPE = "entry_type";
    public static final String COLUMN_NUMBER_TYPE = "entry_number_type";
    /** 1 = new, 0 = old */
    public static final String COLUMN_NEW = "entry_new";
    /**
     * CallHistoryDbHelper creates this column, but neither addEntry sets it, so inserted rows hold
     * null here.
     */
    public static final String COLUMN_CONTACT_ID = "entry_contact_id";
    
    /**
     * Values stored in COLUMN_TYPE; getLastOutgoingNumber filters on TYPE_OUTGOING and
     * markMissedCallsRead on TYPE_MISSED.
     */
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;
    public static final int TYPE_MISSED = 3;
    
    private static final String TAG = "CallHistory";
    
    /**
     * Set once by getInstance and never cleared in this class, so the Context and database from
     * the first call are reused for the rest of the process.
     */
    private static CallHistory instance;
    private final Context context;
    /**
     * Null until getInstance opens it; the constructor is private, so instance methods are only
     * reached after that has happened.
     */
    private SQLiteDatabase database;
    private CallHistoryDbHelper dbHelper = null;
    
    /**
     * Raw list of CallListener shared by all callers; it is null while nothing is registered,
     * which notifyListeners treats as nothing to do.
     */
    private static ArrayList listeners = null;
    
    private CallHistory(Context aContext) {
        context = aContext;       
    }
    
    /**
     * Removes the row whose _id equals id and returns the deleted count, which is 0 when no row
     * has that id; listeners are not notified.
     */
    private int deleteById( long id) {
        final String sql = COLUMN_ID + " = " + id;
        final int docount = database.delete(TABLE_NAME, sql, null);
        return docount;
    }
    
    /**
     * Matches with LIKE and a bound argument, so an exact number matches itself while % or _
     * inside it act as wildcards. Returns the number of rows removed and does not notify
     * listeners.
     */
    private int deleteByNumber( String number) {
        final String sql = COLUMN_NUMBER + " LIKE ?";
        final int docount = database.delete(TABLE_NAME, sql, new String[] {String.valueOf(number)});
        return docount;
    }
    
    /**
     * SQLiteDatabase.insert returns -1 on failure, which is logged and passed back to the caller;
     * any other id triggers notifyListeners.
     */
    private long insertValues(ContentValues cv) {
        long id = database.insert(TABLE_NAME, null, cv);
        if( id == -1) {
            AppLog.logError( TAG, "failed to add entry to the database");
        } else {
            AppLog.logDebug( TAG, "added entry to the database");
            notifyListeners();
        }
        return id;
    }
    
    /**
     * Gets the shared instance, opening the database if needed, and writes every CallEntry field
     * except id, which the table assigns by autoincrement. Returns the new row id, or -1 on
     * failure. The number column is declared not null, so an entry with a null number fails to
     * insert.
     */
    public static long addEntry(Context aContext, CallEntry entry) {
        final CallHistory history = getInstance( aContext);
        final ContentValues cv = new ContentValues(6);
        cv.put( COLUMN_NUMBER, entry.number);
        cv.put( COLUMN_NAME, entry.name);
        cv.put( COLUMN_DATE, entry.date);
        cv.put( COLUMN_DURATION, entry.duration);
        cv.put( COLUMN_TYPE, entry.type);
        cv.put( COLUMN_NUMBER_TYPE, entry.numberType);
        // Booleans are stored as 1 or 0, and the readers treat only 1 as new.
        cv.put( COLUMN_NEW, entry.isNew ? 1 : 0);
        long id = history.database.insert(TABLE_NAME, null, cv);
        if( id == -1) {
            AppLog.logError( TAG, "failed to add entry to the database");
        } else {
            AppLog.logDebug( TAG, "added entry to the database");
            notifyListeners();
        }
        return id;
    }
    
    /**
     * Uses the same column mapping, result and notification as the static addEntry, for callers
     * that already hold the instance.
     */
    private long addEntry(CallEntry entry) {
        final ContentValues cv = new ContentValues(6);
        cv.put( COLUMN_NUMBER, entry.number);
        cv.put( COLUMN_NAME, entry.name);
        cv.put( COLUMN_DATE, entry.date);
        cv.put( COLUMN_DURATION, entry.duration);
        cv.put( COLUMN_TYPE, entry.type);
        cv.put( COLUMN_NUMBER_TYPE, entry.numberType);
        cv.put( COLUMN_NEW, entry.isNew ? 1 : 0);
        long id = database.insert(TABLE_NAME, null, cv);
        if( id == -1) {
            AppLog.logError( TAG, "failed to add entry to the database");
        } else {
            AppLog.logDebug( TAG, "added entry to the database");
            notifyListeners();
        }
        return id;
    }
    
    /** Returns the shared instance, opening the database on first use.
    * @param aContext
    * @return
    */
    public static synchronized CallHistory getInstance( Context aContext) {
        // The method is synchronized, so two threads cannot both see null and open two helpers.
        // Only the first Context is kept; later ones are ignored.
        if( instance == null) {            
            instance = new CallHistory( aContext);
            instance.dbHelper = new CallHistoryDbHelper( instance.context);
            // On first run getWritableDatabase creates the file, which makes the helper run
            // onCreate.
            instance.database = instance.dbHelper.getWritableDatabase();
        }
        return instance;
    }
    
    /**
     * Registers a listener at most once. Null is ignored, the list is created with room for 3 on
     * first use, and a listener already present by equals is not added again. Notification follows
     * registration order.
     */
    public static void addListener(CallListener listener) {
         if (listener != null) {
             if (listeners == null) {
                 listeners = new ArrayList(3);
             } else if (listeners.contains(listener)) {
                 return;
             }
             listeners.add(listener);
         }
    }
    /**
     * Looks only at the newest row by date and deletes it when CallLogMatcher accepts its number
     * or its date. Returns 1 when a row was deleted and 0 otherwise, logs any error instead of
     * throwing, and does not notify listeners.
     */
    private int deleteLastMatching( String number) {
        int count = 0;
        final String[] from = new String[] {COLUMN_ID, COLUMN_NUMBER, COLUMN_DATE, COLUMN_TYPE};
        Cursor cursor = null;
        try {
            // There is no WHERE clause: all rows are fetched newest first, and only the first one
            // is read.
            cursor = database.query(TABLE_NAME, from, null, null, null, null, COLUMN_DATE + " DESC");
            if( cursor != null && cursor.moveToFirst()) {
                final String dbNumber = cursor.getString( cursor.getColumnIndex( COLUMN_NUMBER));
                final long dbDate = cursor.getLong( cursor.getColumnIndex( COLUMN_DATE));
                // same number or matching date of the latest entry
                if( CallLogMatcher.isSameNumber( dbNumber, number) || CallLogMatcher.isRecent( dbDate)) {
                    final long id = cursor.getLong( cursor.getColumnIndex( COLUMN_ID));
                    final String sql = COLUMN_ID + " = " + id;
                    count = database.delete(TABLE_NAME, sql, null);
                }
            }
        } catch (Exception e) {
            AppUtils.log( TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
    
    /**
     * Opens the shared instance if needed; returns null when no outgoing call is stored.
     */
    public static String getLastOutgoingNumber(Context aContext) {
        return getInstance(aContext).getLastOutgoingNumber();
    }
    
    /**
     * Sets the list back to null once the last listener is removed, so the next addListener builds
     * a fresh list.
     */
    public static void removeListener(CallListener listener) {
        if ((listeners != null) && (listener != null)) {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                listeners = null;
            }
        }
    }
    
    /**
     * Replaces both the helper and the connection on this instance, and returns the instance for
     * chaining.
     */
    private CallHistory reopen() {
        dbHelper = new CallHistoryDbHelper( context);
        database = dbHelper.getWritableDatabase();
        return this;
    }
            
    /**
     * Closes through the helper, which closes the connection it handed out; the database field
     * still points at that connection afterwards, until reopen replaces both.
     */
    private void closeDatabase() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
    
    /**
     * Returns the number on the newest outgoing row, or null when there is no such row or the
     * query fails.
     */
    private String getLastOutgoingNumber() {
        String number = null;
        final String[] from = new String[] {COLUMN_NUMBER};
        // The type is compared with the quoted text '2'; the column has integer affinity, so
        // SQLite converts the literal before comparing.
        final String sql = COLUMN_TYPE + " = '" + CallHistory.TYPE_OUTGOING + "'";
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE_NAME, from, sql, null, null, null, COLUMN_DATE + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                number = cursor.getString( cursor.getColumnIndex( COLUMN_NUMBER));
            }
        } catch (Exception e) {
            AppUtils.log( TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return number;
    }
    
    /**
     * Calls onChanged on each listener on the calling thread, in list order; the cast is needed
     * because the list is raw.
     */
    private static void notifyListeners() {
        if (listeners != null) {
            for (CallListener l: (ArrayList<CallListener>)listeners) {
                l.onChanged();
            }
        }
    }
    
    /**
     * Reads every row into CallEntry objects, newest first. Returns an empty list for an empty
     * table, null when the query throws or gives no cursor, and the rows read so far if a read
     * fails partway through.
     */
    public final List getAllEntries() {
        List entries = null;
        Cursor cursor = null;
        final String[] from = new String[] {
                CallHistory.COLUMN_ID,
                CallHistory.COLUMN_NUMBER,
                CallHistory.COLUMN_NAME,
                CallHistory.COLUMN_DATE,
                CallHistory.COLUMN_DURATION,
                CallHistory.COLUMN_TYPE,
                CallHistory.COLUMN_NUMBER_TYPE,
                CallHistory.COLUMN_NEW
            };
        
        final String oby = " DESC";
        try {
            cursor = database.query(CallHistory.TABLE_NAME, from, null, null, null, null, CallHistory.COLUMN_DATE + oby);
            if (cursor != null) {
                // The list is sized from the row count, so adding the rows never grows it.
                entries = new ArrayList(cursor.getCount());
                if (cursor.moveToFirst()) {
                    // Column indexes are looked up once before the loop, which runs getCount times
                    // and moves the cursor forward after each row.
                    final int idIdx = cursor.getColumnIndex( CallHistory.COLUMN_ID);
                    final int numIdx = cursor.getColumnIndex( CallHistory.COLUMN_NUMBER);
                    final int nameIdx = cursor.getColumnIndex( CallHistory.COLUMN_NAME);
                    final int dateIdx = cursor.getColumnIndex( CallHistory.COLUMN_DATE);
                    final int durationIdx = cursor.getColumnIndex( CallHistory.COLUMN_DURATION);
                    final int typeIdx = cursor.getColumnIndex( CallHistory.COLUMN_TYPE);
                    final int numberTypeIdx = cursor.getColumnIndex( CallHistory.COLUMN_NUMBER_TYPE);
                    final int newIdx = cursor.getColumnIndex( CallHistory.COLUMN_NEW);
                    for (int i = 0; i < cursor.getCount(); i++) {                                
                        final long entryId = cursor.getLong(idIdx);
                        final String number = cursor.getString(numIdx);
                        final String name = cursor.getString(nameIdx);
                        final long date = cursor.getLong(dateIdx);
                        final int duration = cursor.getInt(durationIdx);
                        final int type = cursor.getInt(typeIdx);
                        final int numberType = cursor.getInt(numberTypeIdx);
                        // Only a stored 1 counts as new; any other value reads as old.
                        final boolean newEntry = cursor.getInt(newIdx) == 1;
                        entries.add( new CallEntry( entryId, number, name, date, duration, type, numberType, newEntry));
                        cursor.moveToNext();
                    }
                    AppLog.logDebug( TAG, "loaded entries. returning result. length=" + cursor.getCount());
                }
            } else {
                AppLog.logDebug( TAG, "cursor = null or cursor is empty. returning null. cursor=" + cursor);
            }
        } catch (Exception e) {
            AppUtils.log( TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return entries;
    }

        /**
         * Works like getAllEntries but keeps only rows of the given type. The type column is not
         * selected; each CallEntry takes its type from the parameter, which the WHERE clause
         * matches. For example, getEntriesByType(TYPE_MISSED) builds entry_type = '3' and returns
         * missed calls newest first.
         */
        public final List getEntriesByType( final int type) {
            List entries = null;
            Cursor cursor = null;
            final String[] from = new String[] {
                    CallHistory.COLUMN_ID,
                    CallHistory.COLUMN_NUMBER,
                    CallHistory.COLUMN_NAME,
                    CallHistory.COLUMN_DATE,
                    CallHistory.COLUMN_DURATION,
                    CallHistory.COLUMN_NUMBER_TYPE,
                    CallHistory.COLUMN_NEW
                };
            final String sql = CallHistory.COLUMN_TYPE + " = '" + type + "'";
            final String oby = " DESC";
            try {
                cursor = database.query(CallHistory.TABLE_NAME, from, sql, null, null, null, CallHistory.COLUMN_DATE + oby);
                if (cursor != null) {
                    entries = new ArrayList(cursor.getCount());
                    if (cursor.moveToFirst()) {
                        final int idIdx = cursor.getColumnIndex( CallHistory.COLUMN_ID);
                        final int numIdx = cursor.getColumnIndex( CallHistory.COLUMN_NUMBER);
                        final int nameIdx = cursor.getColumnIndex( CallHistory.COLUMN_NAME);
                        final int dateIdx = cursor.getColumnIndex( CallHistory.COLUMN_DATE);
                        final int durationIdx = cursor.getColumnIndex( CallHistory.COLUMN_DURATION);
                        final int numberTypeIdx = cursor.getColumnIndex( CallHistory.COLUMN_NUMBER_TYPE);
                        final int newIdx = cursor.getColumnIndex( CallHistory.COLUMN_NEW);
                        for (int i = 0; i < cursor.getCount(); i++) {                                
                            final long entryId = cursor.getLong(idIdx);
                            final String number = cursor.getString(numIdx);
                            final String name = cursor.getString(nameIdx);
                            final long date = cursor.getLong(dateIdx);
                            final int duration = cursor.getInt(durationIdx);
                            final int numberType = cursor.getInt(numberTypeIdx);
                            final boolean newEntry = cursor.getInt(newIdx) == 1;
                            entries.add( new CallEntry( entryId, number, name, date, duration, type, numberType, newEntry));
                            cursor.moveToNext();
                        }
    
                    }
                }
            } catch (Exception e) {
                AppUtils.log( TAG, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return entries;
        }

        /**
         * Selects only the flag column and returns the cursor's row count; a query failure is
         * logged and gives 0.
         */
        public final int getNewMissedCallsCount() {
            // counts all entries still marked as new
            int count = 0;
            AppLog.logDebug( TAG, "getNewMissedCallsCount");
            final String[] from = new String[] {CallHistory.COLUMN_NEW};
            final String sql = CallHistory.COLUMN_NEW + " = " + 1;
            Cursor cursor = null;
            try {
                cursor = database.query(CallHistory.TABLE_NAME, from, sql, null, null, null, null);
                count = (cursor != null) ? cursor.getCount() : 0;
                
            } catch (Exception e) {
                AppUtils.log( TAG, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return count;
        }
        
        /**
         * Takes the newest row flagged new and returns its name, falling back to its number when
         * AppUtils.isEmpty reports the name empty. Returns an empty string when no row is flagged
         * or the query fails.
         */
        public final String getLastMissedCallName() {
            AppLog.logDebug( TAG, "getLastMissedCall");
            final String[] columns = new String[] {CallHistory.COLUMN_NAME, CallHistory.COLUMN_NUMBER};
            final String sql = CallHistory.COLUMN_NEW + " = " + 1;
            Cursor cursor = null;
            String text = "";
            try {
                cursor = database.query(CallHistory.TABLE_NAME, columns, sql, null, null, null, CallHistory.COLUMN_DATE + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    text = cursor.getString( cursor.getColumnIndex( CallHistory.COLUMN_NAME));
                    if( AppUtils.isEmpty( text)) {
                        text = cursor.getString( cursor.getColumnIndex( CallHistory.COLUMN_NUMBER));
                    }
                }                
            } catch (Exception e) {
                AppUtils.log( TAG, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return text;
        }
        
        /**
         * Clears the new flag only on missed calls that still carry it and returns how many rows
         * changed, for example 2 when two missed calls were unseen. Database errors are not caught
         * here, and listeners are not notified.
         */
        public final int markMissedCallsRead() {
            AppLog.logDebug( TAG, "markMissedCallsRead");
            final ContentValues cv = new ContentValues(1);
            cv.put( CallHistory.COLUMN_NEW, 0);
            return database.update( CallHistory.TABLE_NAME, cv, CallHistory.COLUMN_TYPE + " = " + CallHistory.TYPE_MISSED + " AND " +
                    CallHistory.COLUMN_NEW + " = " + 1, null);
        }
        
        /**
         * The null WHERE clause deletes every row; listeners are notified even when the table was
         * already empty.
         */
        public final void clearAll() {
            database.delete(CallHistory.TABLE_NAME, null, null);
            notifyListeners();
        }
       
        /** 
    	 * Closes the shared instance's database helper when this object is garbage-collected.
    	 */
    	@Override
    	protected final void finalize() throws Throwable {
    		// Closes through the helper of the static instance; the instance field itself stays
    		// set.
    		if (instance != null) {
    			instance.closeDatabase();
    		}
    		super.finalize();
    	}

}
