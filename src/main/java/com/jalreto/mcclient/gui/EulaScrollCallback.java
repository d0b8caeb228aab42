package com.jalreto.mcclient.gui;

/**
 * This is the callback function for the <code>WebView</code> which 
 * gets called when the bottom of the eula is reached.
 */
public interface EulaScrollCallback {
	
	/**
	 * Protocol to be implemented by callback receiver.
	 */
	void onEulaBottomReached();

}
