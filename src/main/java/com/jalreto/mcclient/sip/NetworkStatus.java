/*
 * Reports whether Wi-Fi or mobile data is usable by asking AppUtils, and keeps no state.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;

/**
 * Which bearers the device can use now.
 */
final class NetworkStatus {

	boolean isWlanAvailable() {
		return AppUtils.isWifiAvailable();
	}

	boolean isGprsAvailable() {
		return AppUtils.isGprsAvailable();
	}
}
