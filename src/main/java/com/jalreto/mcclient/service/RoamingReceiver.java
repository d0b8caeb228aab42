/*
 * Watches connectivity broadcasts and forwards changes in the mobile network's roaming state to
 * LcrTable and ConnectionStatus.
 */
package com.jalreto.mcclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalreto.features.LcrTable;
import com.jalreto.mcclient.sip.ConnectionStatus;

/**
 * <p><b>Title:</b> RoamingReceiver</p>
 * <p><b>Description:</b> <code>com.jalreto.mcclient.service.RoamingReceiver</code> is used as the receiver that broadcast about changes in network connectivity
 * 
 */
public class RoamingReceiver extends BroadcastReceiver {
	private static final String TAG = "RoamingReceiver";

	/**
	 * Last roaming state seen by this receiver instance; it starts false, so a first non-roaming
	 * report changes nothing.
	 */
	private boolean roaming = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.logError(TAG, "intent received: " + intent.getAction());
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			NetworkInfo aNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// Only mobile network info is considered; other network types or missing info are
			// ignored.
			if(aNetworkInfo != null && aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				AppLog.logError(TAG, "aNetworkInfo.isRoaming(): " + aNetworkInfo.isRoaming());
				// Both targets are updated only when the state flips, for example from false to
				// true when the phone starts roaming.
				if (aNetworkInfo.isRoaming() != roaming) {
					roaming = aNetworkInfo.isRoaming();
					LcrTable.setRoaming(roaming);
					ConnectionStatus.setRoaming(roaming);
				}
			}
		}
	}
}
