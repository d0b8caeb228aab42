package com.jalreto.RadioManager.Service;

/**
 * The NetworkEventListener class provides some callback methods which are called from the
 * NetworkManagerReceiver class.
 */
public interface NetworkEventListener {

	/**
	 * Called when the receiver detects the lost of an existing connection
	 *
	 */
	public void onConnectivityLost(int cmType);
	
	/**
	 * Network Type Changed, including EDGE,UMTS,etc
	 * 
	 * @param cmType
	 * @param subType
	 */
	public void onNetworkTypeChanged(int cmType, int subType);

	/**
	 * Indicates the update of connection properties.
	 *
	 */   
	public void onWifiSignalUpdate(int newRssi, String newSsid, int cmType, int requestResult);
		
	/**
	 * Indicates a switch to another wireless network with new SSID.
	 * @param newSsid The SSID after the switch.
	 */   
	public void onWifiNetworkChanged(String newSsid);
	
    /**
     * Indicates whether the device is located within domestic or extra-domestic coverage
     * @param isRoaming The new roaming state
     */   
    public void onRoamingStateChanged(boolean isRoaming);

    /**
	 * Called as response to the ACTION_REQUEST_NETWORK_STATE action. Otherwise, when the client
	 * requires the current network state by some other means. 
	 *
	 */      
	public void onNetworkStatusRequest(int newRssi, String newSsid, int cmType, int requestResult);
    	
}
