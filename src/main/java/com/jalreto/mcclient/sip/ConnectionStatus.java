package com.jalreto.mcclient.sip;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;

/**
 * Holds the current network connection status.
 */
public final class ConnectionStatus {

    private static final String TAG = "ConnectionStatus";
    
    public static final String NETWORK_WIFI = "Wifi";
    public static final String NETWORK_2G = "2G";
    public static final String NETWORK_3G = "3G";
    public static final String NETWORK_UNKNOWN = "Unknown";

    /**
     * -1 means not yet set; it matches neither TYPE_WIFI nor TYPE_MOBILE, so getNetworkLabel
     * returns Unknown until a type is set.
     */
    private static int networkType= -1;
    private static boolean available = false;

    private static String operatorName = null;
    private static boolean roaming = false;
    
    private static int networkSubtype= -1;
    private static String cachedDescription;
    /**
     * Guards only cachedDescription; the other fields are written and read without this lock.
     */
    private static final Object lock = new Object();
    
    /**
     * Utility class so private constructor.
     */
    private ConnectionStatus() {
        // Nothing
    }
    
    /**
     * Sets the network type.
     * @param type the network type
     */
    public static void setNetworkType(int type) {
        networkType = type;
    }

    /**
     * Sets the operator name.
     * @param name the operator name
     */
    public static void setOperatorName(String name) {
        operatorName = name;
    }

    /**
     * Sets the roaming status.
     * @param roamingStatus
     */
    public static void setRoaming(boolean roamingStatus) {
        AppUtils.log(TAG, "Changing roaming status from " + roaming + " to " + roamingStatus,
                LogLevel.DEBUG);
        roaming = roamingStatus;
    }
    
    /**
     * @return true if roaming
     */
    public static boolean isRoaming() {
        return roaming;
    }
    
	/**
	 * Checks if there was a transition to a 3G network type.
	 * @param previousNetworkType the previous network type
	 * @param previousNetworkSubtype the previous network subtype
	 * @param currentNetworkType the current network type
	 * @param currentNetworkSubtype the current network subtype
	 * @return true if transition was to a 3G network type
	 */
	public static boolean isTransitionTo3G(int previousNetworkType, 
			int previousNetworkSubtype, int currentNetworkType, int currentNetworkSubtype) {
		// NETWORK_TYPE_UNKNOWN counts as slow, so it is excluded explicitly as a start point: a
		// move from an unknown subtype to a fast one is not reported as a 3G transition.
		return (previousNetworkType == ConnectivityManager.TYPE_MOBILE) && 
			(currentNetworkType == ConnectivityManager.TYPE_MOBILE) &&
			isSlowNetworkType(previousNetworkSubtype) &&
			previousNetworkSubtype != TelephonyManager.NETWORK_TYPE_UNKNOWN &&
			!isSlowNetworkType(currentNetworkSubtype);
	}

	/**
	 * Checks if there was a transition to a 2G network type.
	 * @param previousNetworkType the previous network type
	 * @param previousNetworkSubtype the previous network subtype
	 * @param currentNetworkType the current network type
	 * @param currentNetworkSubtype the current network subtype
	 * @return true if transition was to a 2G network type
	 */	
	public static boolean isTransitionTo2G(int previousNetworkType,
			int previousNetworkSubtype, int currentNetworkType, int currentNetworkSubtype) {
		// Mirror of the 3G check: dropping to an unknown subtype is slow but is not reported as a
		// 2G transition. Both checks need mobile before and after, so a Wifi change never counts.
		return (previousNetworkType == ConnectivityManager.TYPE_MOBILE) && 
			(currentNetworkType == ConnectivityManager.TYPE_MOBILE) &&
			!isSlowNetworkType(previousNetworkSubtype)
			&& isSlowNetworkType(currentNetworkSubtype) && 
			currentNetworkSubtype != TelephonyManager.NETWORK_TYPE_UNKNOWN;
	}
	
	
    /**
     * @return the current network type
     */
    public static int getNetworkType() {
        return networkType;
    }

    /**
     * Sets the network subtype.
     * @param subtype the new network subtype
     */
    public static void setNetworkSubtype(int subtype) {
        networkSubtype = subtype;
    }

    /**
     * Sets the cached connection description.
     * @param description
     */
    public static void setCachedDescription(String description) {
        synchronized (lock) {
            ConnectionStatus.cachedDescription = description;
        }
    }

    /**
     * Updates the cached connection description.
     * @param active
     */
    public static void updateCachedDescription(boolean active) {
        synchronized (lock) {
            // Replaces the cached text under the lock, so getDescription never sees a
            // half-finished update.
            ConnectionStatus.cachedDescription = AppUtils.getConnectionDescription(active);
        }
    }
    
    /**
     * @return the current network subtype
     */
    public static int getNetworkSubtype() {
        return networkSubtype;
    }

    /**
     * Sets the availability of an IP connection.
     * @param isAvailable
     */
    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    /**
     * Checks if a network subtype is 2G.
     * @param subtype
     * @return true is the network has a 2G subtype
     */
    private static boolean isSlowNetworkType(int subtype) {
    	// Unknown is grouped with the 2G subtypes, so a mobile link whose subtype is not known is
    	// labelled 2G, not 3G.
    	return subtype == TelephonyManager.NETWORK_TYPE_GPRS ||
    			subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN ||
    			subtype == TelephonyManager.NETWORK_TYPE_EDGE ||
    			subtype == TelephonyManager.NETWORK_TYPE_1xRTT ||
    			subtype == TelephonyManager.NETWORK_TYPE_CDMA;
    }
    
    /**
     * @return a description of the current IP connection
     */
    public static String getDescription() {
        String description;
        synchronized (lock) {
            // The first call builds the description with active false and caches it; later calls
            // return the cache until updateCachedDescription runs.
            if (cachedDescription != null) {
                description = cachedDescription;
            } else {
                description = AppUtils.getConnectionDescription(false);
                cachedDescription = description;
            }
        }
        return description;
    }
    
    /**
     * Checks the connectivity status.
     * @return true if the connected
     */
    public static boolean isAvailable() {
        return available;
    }

    /**
     * @return the operator name
     */
    public static String getOperatorName() {
        return operatorName;
    }
    
    /**
     * Checks if the IP connection is over WiFi.
     * @return true if the network type is WiFi
     */
    public static synchronized boolean isWifi() {
        return networkType == ConnectivityManager.TYPE_WIFI;
    }
      
    /**
     * Checks if the IP connection is over cellular.
     * @return true if the network type is Cellular
     */
    public static synchronized boolean isCellular() {
    	return networkType == ConnectivityManager.TYPE_MOBILE;
    }
    
    /**
     * Checks if there is an 3G link.
     * @return true if network connectivity is 3G
     */
    public static boolean is3G() {
        // a mobile link counts as 3G unless its subtype is a slow one
        return networkType == ConnectivityManager.TYPE_MOBILE && 
        	!isSlowNetworkType(networkSubtype);
    }
    
    /**
     * Returns the current network description as a network type label.
     * @return the network type label
     */
    public static String getNetworkLabel() {
        String result = NETWORK_UNKNOWN;
        // Order matters: is3G must be tested before isCellular, since every 3G link is also
        // cellular. Example: mobile type with GPRS subtype gives 2G, with any non-slow subtype
        // gives 3G.
        if (isWifi()) {
            result =  NETWORK_WIFI;
        } else if (is3G()) {
            result =  NETWORK_3G;
        } else if (isCellular()) {
            result =  NETWORK_2G;
        } else {
            result =  NETWORK_UNKNOWN;
        }
        return result;
    }


}
