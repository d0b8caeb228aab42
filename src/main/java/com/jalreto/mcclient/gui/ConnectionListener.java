/*
 * A callback interface with a single method, called when the service connection changes.
 */
package com.jalreto.mcclient.gui;

/**
 * Told by the ServiceConnector when the connection to the SIP service is made or lost.
 */
public interface ConnectionListener {

	void onConnectionChanged();
}
