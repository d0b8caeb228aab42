package com.jalreto.mcclient.gui;

/**
 * This is the callback function which is used for propagating the users
 * activation result.
 */

public interface ActivationResultCallback {
	
	/**
	 * Get called with users answer from <code>ActivationDialog</code>.
	 * 
	 * @param accepted The user's answer.
	 */
	void onResult(boolean accepted);
}
