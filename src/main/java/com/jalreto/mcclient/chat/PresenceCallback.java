package com.jalreto.mcclient.chat;

/**
 * Callback for presence state changes and incoming messages.
 */
public interface PresenceCallback {

	/**
	 * Invoked when a presence state changes.
	 * 
	 * @param newState
	 *            The new presence state
	 */
	void onStateChanged(int newState);

	/**
	 * Invoked when a message has been received.
	 * 
	 * @param message
	 *            The message content
	 */
	void onMessage(String message);
}
