/*
 * Forwards every SD card status broadcast to StoragePaths.onStorageStateChanged, ignoring the
 * intent's action and extras; synchronized serialises overlapping deliveries.
 */
package com.jalreto.mcclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p><b>Title:</b> SDCardReceiver</p>
 * <p><b>Description:</b> <code>com.jalreto.mcclient.service.SDCardReceiver</code> is used as the receiver that broadcast about changes in sd card status 
 * 
 */
public class SDCardReceiver extends BroadcastReceiver {

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		//sd card status change
		StoragePaths.onStorageStateChanged();

	}

}
