package com.jalreto.mcclient.gui;

/**
 * This is the callback function which is used for propagating the users
 * dismissal result.
 */

public interface DisclaimerResultCallback {
	
	/**
	 * Get called with <code>onAccepted</code> from <code>DisclaimerDialog</code>.
	 */
	void onAccepted();
	
	/**
	 * Get called with <code>onDeclined</code> from <code>DisclaimerDialog</code>.
	 */
	void onDeclined();
}
