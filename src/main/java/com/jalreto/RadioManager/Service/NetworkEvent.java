package com.jalreto.RadioManager.Service;

/**
 * The NetworkEvent enum defines network events which are posted to handleMessage() in the
 * NetworkEventHandler class to start the desired actions.
 */
enum NetworkEvent {
	
	/** Network Type Changed, including EDGE, UMTS,etc*/
	NETWORK_TYPE_CHANGED,
	
	/** Indicates that new wifi related information is available. */
	STATE_RESULT_AVAILABLE,

	/** Requested report of the current network status. */
	REQUEST_NETWORK_STATUS,

	/** Indicates that the connectivity to the network has been lost. */
	CONNECTIVITY_LOST,

	/** Indicates that the SSID of the wifi connection has changed. */
	WIFI_NETWORK_CHANGED,
	
	/** Indicates wheter the device is within the domestic coverage */
	ROAMING_STATE_CHANGED,
}
