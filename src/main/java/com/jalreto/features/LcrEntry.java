package com.jalreto.features;

import com.jalreto.mcclient.service.AppLog;

/**
 * Class to store LCR (Least Cost Routing) information.
 */
public final class LcrEntry {
    
    /**
     * The route which should be used.
     */
    public int callThrough;
    
    /**
     * The route which should be used.
     */
    public int gsmCallback;
    
    /**
     * The route which should be used.
     */
    public int directCellular;
    
    /**
     * The route which should be used.
     */
    public int httpsCallback;

    /**
     * The target pattern
     */
    public String pattern;
    
    /**
     * The mobile country code, "*" by default
     */
    public String mobileCountryCode;

    /**
     * The roaming setting, "*" by default
     */
    public String roaming;
    
    /**
     * Indicates whether this route is valid
     */
    public boolean valid;
    
    /**
     * Indicates whether this particular LCR routing table is initialized
     * with data or not.
     */
    public static boolean initialized = false;
    
    /**
     * Human-readable description of route
     */
    public String routeName;
    
    /**
     * Stays null when no route flag equals 1; when several flags equal 1, the last one checked
     * (HTTPS callback) wins.
     */
    public String routeType = null;
    
    /**
     * Default constructor, sets valid to <code>true</code>.
     */
    public LcrEntry() {
        this.valid = true;
        this.pattern = "-1";
        this.mobileCountryCode = "*";
        // Writes the shared static field, so creating any entry resets initialized for all
        // entries.
        this.initialized = false;
        this.roaming = "*";
        this.routeType = null;
    }
    
    /**
     * Creates LcrRoute from parts of a line in lcr.txt
     * @param line
     * @return
     */
    public static LcrEntry fromLcrLine(final String line) {
        final LcrEntry rC = new LcrEntry();
        // split drops trailing empty strings, so a line with fewer than six filled fields throws
        // ArrayIndexOutOfBoundsException instead of the messages below. A non-numeric route field
        // throws NumberFormatException.
        final String[] fields = line.split(",");
        
        AppLog.logInfo("createFromLcrFile", "fields.length: " + fields.length);
        // parse pattern at first so that we know something is erroneous
        if (AppUtils.isEmpty(fields[0])) {
            throw new IllegalArgumentException("Missing target number patter");
        } else {
            // The pattern is stored untrimmed, unlike the fields that follow.
            rC.pattern = fields[0];
        }
        if (AppUtils.isEmpty(fields[1])) {
            throw new IllegalArgumentException("Missing Roaming");
        } else {
            rC.roaming = fields[1].trim();
        }
        if (AppUtils.isEmpty(fields[2])) {
            throw new IllegalArgumentException("Missing Call-Through");
        } else {
            rC.callThrough = Integer.parseInt(fields[2].trim());
            if (rC.callThrough == 1) {
                rC.routeType = "Call_Through";
            }
        }
        if (AppUtils.isEmpty(fields[3])) {
            throw new IllegalArgumentException("Missing GSM Callback");
        } else {
            rC.gsmCallback = Integer.parseInt(fields[3].trim());
            if (rC.gsmCallback == 1) {
                rC.routeType = "GSM_Callback";
            }
        }
        if (AppUtils.isEmpty(fields[4])) {
            throw new IllegalArgumentException("Missing Direct Cellular");
        } else {
            rC.directCellular = Integer.parseInt(fields[4].trim());
            if (rC.directCellular == 1) {
                rC.routeType = "Direct_Cellular";
            }
        }
        if (AppUtils.isEmpty(fields[5])) {
            throw new IllegalArgumentException("Missing HTTPS Callback");
        } else {
            rC.httpsCallback = Integer.parseInt(fields[5].trim());
            if (rC.httpsCallback == 1) {
                rC.routeType = "HTTPS_Callback";
            }
        }
        // A seventh field is optional; without it mobileCountryCode keeps "*".
        if (fields.length > 6) {
            if (AppUtils.isEmpty(fields[6])) {
                // this is only optional, so just log an error
                AppLog.logError("FmcLcrEntry", "Missing Mobil Country Code");
            } else {
                rC.mobileCountryCode = fields[6].trim();
            }
        }
        return rC;
    }
    
    private boolean isValid() {
        return valid;
    }

    private static boolean isInitialized() {
        return initialized;
    }
    
    public final String getMobileCountryCode() {
        return mobileCountryCode;
    }
    
    @Override
    public final String toString() {
        String rC = pattern + "-" + roaming + "-" + routeType;
        if (!valid) {
            rC += " INVALID";
        }
        return rC;
    }

}
