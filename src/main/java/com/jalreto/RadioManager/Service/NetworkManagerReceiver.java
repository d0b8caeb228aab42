package com.jalreto.RadioManager.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.WakeLockManager;
import com.jalreto.mcclient.sip.ConnectionStatus;

/**
 * Receives broadcasts related to the device's network connectivity state
 * and forwards the relevant changes to a {@link NetworkEventListener}.
 */

public class NetworkManagerReceiver extends BroadcastReceiver {

	private static final String TAG = "NetworkManagerReceiver";
	private NetworkEventListener listener = null;
	private WifiManager wifiManager = null;
	private ConnectivityManager connectivityManager = null;

	private int rssi = 0;
	/**
	 * The value -1 means "no network known"; it is set when the system reports no connectivity and
	 * is also the argument passed to onConnectivityLost for a complete loss.
	 */
	private int networkType = -1;
	private int networkSubtype = -1;
	private boolean roaming = false;
	/**
	 * The SSID fields are static, so every instance of this receiver reads and overwrites the same
	 * pair, and a new instance starts from the SSID of the previous one.
	 */
	private static String currentSsid = "NONE";
	private static String lastSsid = "NONE";

	public NetworkManagerReceiver(NetworkEventListener listener, WifiManager wifiManager, ConnectivityManager connectivityManager) {
		this.listener = listener;
		this.wifiManager = wifiManager;
		this.connectivityManager = connectivityManager;

		// Reading wifi state here requires a non-null wifiManager, even though onReceive later
		// checks wifiManager for null.
		this.rssi = wifiManager.getConnectionInfo().getRssi();
		currentSsid = wifiManager.getConnectionInfo().getSSID();

		// getActiveNetworkInfo returns null when no network is active; in that case type and
		// subtype keep their initial -1.
		NetworkInfo anInitialNetworkInfo = connectivityManager.getActiveNetworkInfo();

		if (anInitialNetworkInfo != null) {
			networkType = anInitialNetworkInfo.getType();
			networkSubtype = anInitialNetworkInfo.getSubtype();
		} else {
			// Without any active network info there is no connection, tell the listener.
			listener.onConnectivityLost(networkType);
		}
		// ConnectionStatus is seeded before any broadcast arrives, so it holds a type and subtype,
		// -1 when unknown, from construction on.
		ConnectionStatus.setNetworkType(networkType);
		ConnectionStatus.setNetworkSubtype(networkSubtype);
		ConnectionStatus.updateCachedDescription(ConnectionStatus.isWifi());
		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		//mobileNetworkInfo may be null if the device has no mobile data connectivity at all
		if (mobileNetworkInfo != null) {
			roaming = mobileNetworkInfo.isRoaming();
		} else {
			AppLog.logWarning(TAG, "Can't get initial roaming state, device seems to have no mobile data connection capabilities.");
		}
		ConnectionStatus.setRoaming(roaming);
		// The listener is always told the roaming state at construction, even when it is still the
		// default false, so it starts from a known value.
		listener.onRoamingStateChanged(roaming);
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a listener every broadcast is dropped, and nothing is logged.
		if (this.listener != null) {
			if (intent != null && intent.getAction() != null) {

				AppLog.logInfo(TAG, ":::::::received intent ::::::: " + intent.getAction());

				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					//Poke wake lock to keep the device awake while the connectivity change is handled
					WakeLockManager.getInstance().poke2(3000);
					try {
						NetworkInfo aNetworkInfo;
						if (this.connectivityManager != null) {
							aNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
						} else {
							aNetworkInfo = null; //we have to be prepared for connectivityManager == null
						}
                        /*
                         * Read out the following 'out of band'-data included in the received intent:
                         * - 'noConnectivity': a boolean, indicating whether a connection to any network is available.
                         * - 'reason': a (String) reason for a connectivity failover. (may be null!)
                         * - 'isFailover': A boolean, indicating whether this is a connectivity failover.
                         * - 'otherNetwork': A NetworkInfo object for the other network in case of failover. (may be null!)
                         */
						boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
						String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
						boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
						NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

						AppLog.logWarning(TAG, "noConnectivity = " + noConnectivity);
						AppLog.logWarning(TAG, "reason = " + reason);
						AppLog.logWarning(TAG, "isFailover = " + isFailover);

                        /*
                         * For debugging purpose outputs this is the network info retrieved from ConnectivityManager: 'aNetworkInfo':
                         */
						if (aNetworkInfo != null) {
							AppLog.logWarning(TAG,
									"aNetworkInfo: getTypeName() = " + aNetworkInfo.getTypeName() + ", getSubtypeName() = " + aNetworkInfo.getSubtypeName() + ", getState() = " +
											aNetworkInfo.getState() + ", isAvailable() = " + aNetworkInfo.isAvailable() + ", isConnected() = " + aNetworkInfo.isConnected() +
											", isConnectedOrConnecting() = " + aNetworkInfo.isConnectedOrConnecting());
						}
						/*
                         * For debugging purpose outputs, this is the 'other' network info if present ('otherNetworkInfo'):
                         */
						if (otherNetworkInfo != null) {
							AppLog.logWarning(TAG,
									"otherNetworkInfo: getTypeName() = " + otherNetworkInfo.getTypeName() + ", getSubtypeName() = " + otherNetworkInfo.getSubtypeName() +
											", getState() = " + otherNetworkInfo.getState() + ", isAvailable() = " + otherNetworkInfo.isAvailable() + ", isConnected() = " +
											otherNetworkInfo.isConnected() + ", isConnectedOrConnecting() = " + otherNetworkInfo.isConnectedOrConnecting());
						}
                        /*
                         * If 'noConnectivity' is true, no connection is available at all, so we
                         * just notify the listener about that, regardless of the reported network type.
                         */
						if (noConnectivity) {
							this.networkType = -1;
							this.networkSubtype = -1;
							AppLog.logInfo(TAG, "System reports that no connection at all is available => notify listener.");
							this.listener.onConnectivityLost(-1);
						} else if (aNetworkInfo == null) {
							// No active network info available, only log it to avoid a NPE.
							AppUtils.log(TAG, "Failed to get any active Network Info.", LogLevel.INFO);
						} else {

							// Roaming is only re-evaluated for mobile networks; on wifi the last
							// mobile roaming state is kept.
							if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
								if (aNetworkInfo.isRoaming() != this.roaming) {
									this.roaming = aNetworkInfo.isRoaming();
									this.listener.onRoamingStateChanged(this.roaming);
								}
							}
							// Store the previous network type and subtype to be able to figure out when they change
							int lastNetworkType = this.networkType;
							int lastNetworkSubtype = this.networkSubtype;
							NetworkInfo.State thisNetworkState = aNetworkInfo.getState();
							AppLog.logInfo(TAG, "Intent android.net.conn.CONNECTIVITY_CHANGE: " + "NetworkInfo.getTypeName() = " + aNetworkInfo.getTypeName() + ", " +
									"NetworkInfo.getSubtypeName() = " + aNetworkInfo.getSubtypeName() + ", " + "NetworkInfo.getState() = " + aNetworkInfo.getState() +
									"");
							if (thisNetworkState.equals(NetworkInfo.State.CONNECTED)) {
								// we have a connection, adjust stuff by telling the listener
								if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
									this.networkType = ConnectivityManager.TYPE_MOBILE;
									this.networkSubtype = aNetworkInfo.getSubtype();
									if (lastNetworkType != this.networkType) {
										//we changed to Mobile, check that the mobile network is actually connected
										if (this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
											this.listener.onNetworkTypeChanged(this.networkType, this.networkSubtype);
										}
									} else {
										//we have a mobile network already, but there may be a change in network subtype
										if (lastNetworkSubtype != this.networkSubtype && this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
											this.listener.onNetworkTypeChanged(this.networkType, this.networkSubtype);
										}
									}
								} else if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
									this.networkType = ConnectivityManager.TYPE_WIFI;
									// Wifi has no subtype in this state model, so it is stored as
									// 0 to keep subtype comparisons stable.
									this.networkSubtype = 0;
									if (lastNetworkType != this.networkType) {
										//we changed to WiFi, check that the wifi network is actually connected
										if (this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
											// On a switch to wifi the SSID is refreshed without
											// calling checkSsidChange, so only
											// onNetworkTypeChanged fires and onWifiNetworkChanged
											// does not.
											lastSsid = currentSsid;
											currentSsid = this.wifiManager.getConnectionInfo().getSSID();
											this.listener.onNetworkTypeChanged(this.networkType, this.networkSubtype);
										}
									} else {
										// When wifi stays the type, only an SSID change, such as
										// roaming between access points, leads to a callback.
										checkSsidChange();
									}
								}
							} else if (thisNetworkState.equals(NetworkInfo.State.DISCONNECTED) || thisNetworkState.equals(NetworkInfo.State.SUSPENDED)) {
								//Connection would be either suspended or disconnected for a given connection type, remeber the connection type
                                /*
                                 * We have to take into account that the device may have multiple active connections (one mobile and one wifi),
                                 * so after one connection is closed, make sure that this does not mean there's no connection available at all.
                                 */
								int connectionType = aNetworkInfo.getType();
								// The active network is queried again because the info that was
								// just read may describe the connection that went down while
								// another one is still up.
								NetworkInfo otherAvailableActiveNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
								if (otherAvailableActiveNetworkInfo != null && otherAvailableActiveNetworkInfo.isConnectedOrConnecting()) {
									this.networkType = otherAvailableActiveNetworkInfo.getType();
									this.networkSubtype = otherAvailableActiveNetworkInfo.getSubtype();
									//We just have 'lost' one connection, but the device still has other active connections, notify listener:
									AppLog.logInfo(TAG, "Notify listener that connection of type " + connectionType + " has been lost.");
									// A partial loss passes the type of the lost connection, and a
									// complete loss passes -1, so the listener can tell the two
									// apart.
									this.listener.onConnectivityLost(connectionType);
								} else {
									this.networkType = -1;
									this.networkSubtype = -1;
									AppLog.logInfo(TAG, "Notify listener that connection has been lost completely.");
									//We've lost all existing connections, notify listener:
									this.listener.onConnectivityLost(-1);
								}
							}
						}
					} catch (Exception e) {
						AppUtils.log(TAG, "Exception at onActionConnectivity: ", e);
					}
				}
				else if (intent.getAction().equals("android.net.wifi.NETWORK_IDS_CHANGED") && (this.wifiManager != null)) {
					//Poke wake lock to keep the device awake while the change is handled
					WakeLockManager.getInstance().poke2(3000);
					try {
						currentSsid = this.wifiManager.getConnectionInfo().getSSID();
					} catch (Exception e) {
						AppUtils.log(TAG, "Exception when trying to get SSID: ", e);
					}
					// The listener is notified even if reading the SSID failed; it then receives
					// the SSID that was stored before.
					this.listener.onWifiNetworkChanged(currentSsid);
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    /*
                     * The device's screen has just been turned on: re-evaluate the current
                     * network state, notify the listener accordingly and retry registration.
                     */
					NetworkInfo aNetworkInfo = this.connectivityManager.getActiveNetworkInfo();

					// With no active network at screen on, loss is reported as -1, but the stored
					// type and subtype keep their old values.
					if (aNetworkInfo == null) {
						this.listener.onConnectivityLost(-1);
					} else {
						if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							if (aNetworkInfo.isRoaming() != this.roaming) {
								this.roaming = aNetworkInfo.isRoaming();
								this.listener.onRoamingStateChanged(this.roaming);
							}
						}
						// Store the previous network type and subtype to be able to figure out when they change
						int lastNetworkType = this.networkType;
						int lastNetworkSubtype = this.networkSubtype;
						NetworkInfo.State thisNetworkState = aNetworkInfo.getState();

						AppLog.logInfo(TAG, "Intent android.intent.action.SCREEN_ON: " + "NetworkInfo.getTypeName() = " + aNetworkInfo.getTypeName() + ", NetworkInfo.getSubtypeName() " +
								"= " + aNetworkInfo.getSubtypeName() + ", " + "NetworkInfo.getState() = " + aNetworkInfo.getState() + "");
						if (thisNetworkState.equals(NetworkInfo.State.CONNECTED)) {
							// we have a connection, adjust stuff by telling the listener
							if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
								this.networkType = ConnectivityManager.TYPE_MOBILE;
								this.networkSubtype = aNetworkInfo.getSubtype();
								if (lastNetworkType != this.networkType) {
									//we changed to Mobile, check that the mobile network is actually connected
									if (this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
										this.listener.onNetworkTypeChanged(this.networkType, this.networkSubtype);
									}
								} else {
									//we have a mobile network already, but there may be a change in network subtype
									if (lastNetworkSubtype != this.networkSubtype && this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
										this.listener.onNetworkTypeChanged(this.networkType, this.networkSubtype);
									}
								}
							} else if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
								this.networkType = ConnectivityManager.TYPE_WIFI;
								this.networkSubtype = 0;
								// At screen on the wifi signal is read again and always reported,
								// so the signal indicator is refreshed even if nothing changed.
								this.rssi = this.wifiManager.getConnectionInfo().getRssi();
								// The SSID is only compared when the type was already wifi; a
								// fresh switch to wifi is reported through the signal update
								// alone.
								if (lastNetworkType == this.networkType) {
									checkSsidChange();
								}

								this.listener.onWifiSignalUpdate(this.rssi, currentSsid, this.networkType, this.networkSubtype);
							}
						} else if (thisNetworkState.equals(NetworkInfo.State.DISCONNECTED) || thisNetworkState.equals(NetworkInfo.State.SUSPENDED)) {
							//Connection would be either suspended or disconnected for a given connection type, remeber the connection type
                            /*
                             * We have to take into account that the device may have multiple active connections (one mobile and one wifi),
                             * so after one connection is closed, make sure that this does not mean there's no connection available at all.
                             */
							int connectionType = aNetworkInfo.getType();
							NetworkInfo otherAvailableActiveNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
							if (otherAvailableActiveNetworkInfo != null && otherAvailableActiveNetworkInfo.isConnectedOrConnecting()) {
								this.networkType = otherAvailableActiveNetworkInfo.getType();
								this.networkSubtype = otherAvailableActiveNetworkInfo.getSubtype();
								//We just have 'lost' one connection, but the device still has other active connections, notify listener:
								AppLog.logInfo(TAG, "Notify listener that connection of type " + connectionType + " has been lost.");
								this.listener.onConnectivityLost(connectionType);
							} else {
								this.networkType = -1;
								this.networkSubtype = -1;
								//We've lost all existing connections, notify listener:
								AppLog.logInfo(TAG, "Notify listener that connection has been lost completely.");
								this.listener.onConnectivityLost(-1);
							}
						}
					}
					try {

						// The SIP registration is retried on every screen on, whatever the network
						// state; any failure is only logged.
						SipService.getInstance();
						AppLog.logDebug("ACTION_SCREEN_ON", "Try to Register once the Screen gets Active; is Currently registered? " + SipService.isRegistered()
								+ "; SipService.getInstance().isWifiRegistered(): " + SipService.getInstance()
								.isWifiRegistered());
						SipService.getInstance().getRegistration().register();
					} catch (Exception e) {
						AppUtils.log("ACTION_SCREEN_ON", e);
					}

				} else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
						|| intent.getAction().equals("com.jalreto.mcclient.service.REQUEST_NETWORK_STATE")) { //it's some kind of wifi-specific event

					/*
					 * Wifi signal strength updates are needed for the network status icon;
					 * they are refreshed on scan results and on network state requests.
					 */

					if (this.networkType == ConnectivityManager.TYPE_WIFI && this.wifiManager != null && this.connectivityManager != null) {
						try {
                            /*
                             * Ignore the intent if wifi is not actually connected or if the
                             * reported RSSI is the non-plausible value -200.
                             */
							if (!this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
								AppLog.logWarning(TAG, "Not connected to Wifi network, ignoring intent.");
								// This return leaves onReceive, so neither the signal update nor
								// the network state response is sent for this intent.
								return;
							} else {

								this.rssi = this.wifiManager.getConnectionInfo().getRssi();
								// An RSSI of -200 is rejected as a reading that cannot be
								// plausible, and the intent is dropped.
								if (this.rssi == -200) {
									AppLog.logWarning(TAG, "Non-plausible RSSI value " + this.rssi + " retrieved, ignoring intent.");
									return;
								}
							}
						} catch (Exception e) {
							AppUtils.log(TAG, "Exception when trying to determine detailed Wifi connection state: ", e);
						}

					}

					if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
						if (this.networkType == ConnectivityManager.TYPE_WIFI) {
							if (this.wifiManager != null) {
								this.rssi = this.wifiManager.getConnectionInfo().getRssi();
								checkSsidChange();
							}
							this.listener.onWifiSignalUpdate(this.rssi, currentSsid, this.networkType, this.networkSubtype);
						}
					} else if (intent.getAction().equals("com.jalreto.mcclient.service.REQUEST_NETWORK_STATE")) {
						// Whenever wifi is enabled, the response carries live RSSI and SSID, even
						// if the current type is mobile.
						if (this.wifiManager != null && this.wifiManager.isWifiEnabled()) {
							this.rssi = this.wifiManager.getConnectionInfo().getRssi();
							checkSsidChange();
							this.listener.onNetworkStatusRequest(this.rssi, currentSsid, this.networkType, this.networkSubtype);
						} else if (this.networkType != ConnectivityManager.TYPE_WIFI) {
                            /*
                             * For all connection types but Wifi, respond to a network state request
                             * with whatever we can deliver, without checking the wifiManager.
                             */
							this.listener.onNetworkStatusRequest(this.rssi, currentSsid, this.networkType, this.networkSubtype);
						}
					}
				}
			} else {
				AppLog.logInfo(TAG, "received null intent, return; ");
				return;
			}
		}
	}

	/**
	 * Compares the SSID now reported by the wifi manager with the stored one and notifies the
	 * listener when it changed. This requires a non-null wifiManager and listener.
	 */
	private void checkSsidChange() {
		// The stored SSID moves into lastSsid before the fresh read, so the comparison below is
		// between the value seen at the last check and the value now reported.
		lastSsid = currentSsid;
		currentSsid = this.wifiManager.getConnectionInfo().getSSID();
		AppLog.logInfo(TAG, "ssidCheck(): lastAccessPointSSID: " + lastSsid + "; currentAccessPointSSID: " + currentSsid);
		// An empty or null SSID never counts as a change, so a brief gap in the reported SSID does
		// not fire onWifiNetworkChanged; the gap value is still stored, so the next real SSID
		// differs from it and does fire.
		if (!AppUtils.isNullOrEmpty(currentSsid)) {
			// The comparison ignores case, so two SSIDs that differ only in letter case count as
			// the same network and produce no callbacks.
			if (!currentSsid.equalsIgnoreCase(lastSsid)) {
				// Both callbacks fire on an SSID change, so a switch between access points is
				// reported both as a new wifi network and as a network type change, even though
				// the type stays wifi.
				this.listener.onWifiNetworkChanged(currentSsid);
				this.listener.onNetworkTypeChanged(this.networkType,
						this.networkSubtype);
			}

		}
	}

	/**
	 * Re-evaluates the active network in the same way as the screen-on branch of onReceive,
	 * including the SIP registration retry. Loss and type changes are reported through the
	 * listener.
	 */
	private void refreshNetworkState() {
		NetworkInfo aNetworkInfo = this.connectivityManager.getActiveNetworkInfo();

		if (aNetworkInfo == null) {
			this.listener.onConnectivityLost(-1);
		} else {
			if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (aNetworkInfo.isRoaming() != this.roaming) {
					this.roaming = aNetworkInfo.isRoaming();
					this.listener.onRoamingStateChanged(this.roaming);
				}
			}
			// Store the previous network type and subtype to be able to figure out when they change
			int lastNetworkType = this.networkType;
			int lastNetworkSubtype = this.networkSubtype;
			NetworkInfo.State thisNetworkState = aNetworkInfo.getState();

			// This log line carries the screen-on text whichever caller triggered the refresh.
			AppLog.logInfo(TAG, "Intent android.intent.action.SCREEN_ON: " + "NetworkInfo.getTypeName() = " + aNetworkInfo.getTypeName() + ", NetworkInfo.getSubtypeName() " +
					"= " + aNetworkInfo.getSubtypeName() + ", " + "NetworkInfo.getState() = " + aNetworkInfo.getState() + "");
			if (thisNetworkState.equals(NetworkInfo.State.CONNECTED)) {
				if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					this.networkType = ConnectivityManager.TYPE_MOBILE;
					this.networkSubtype = aNetworkInfo.getSubtype();
					if (lastNetworkType != this.networkType) {
						if (this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
							this.listener.onNetworkTypeChanged(this.networkType, this.networkSubtype);
						}
					} else if (lastNetworkSubtype != this.networkSubtype && this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
						this.listener.onNetworkTypeChanged(this.networkType, this.networkSubtype);
					}
				} else if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					this.networkType = ConnectivityManager.TYPE_WIFI;
					this.networkSubtype = 0;
					this.rssi = this.wifiManager.getConnectionInfo().getRssi();
					// As in the screen-on branch, the SSID is compared only when wifi was already
					// the type before.
					if (lastNetworkType == this.networkType) {
						checkSsidChange();
					}
					this.listener.onWifiSignalUpdate(this.rssi, currentSsid, this.networkType, this.networkSubtype);
				}
			} else if (thisNetworkState.equals(NetworkInfo.State.DISCONNECTED) || thisNetworkState.equals(NetworkInfo.State.SUSPENDED)) {
				// The device may still have another active connection after losing this one
				int connectionType = aNetworkInfo.getType();
				NetworkInfo otherAvailableActiveNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
				if (otherAvailableActiveNetworkInfo != null && otherAvailableActiveNetworkInfo.isConnectedOrConnecting()) {
					this.networkType = otherAvailableActiveNetworkInfo.getType();
					this.networkSubtype = otherAvailableActiveNetworkInfo.getSubtype();
					AppLog.logInfo(TAG, "Notify listener that connection of type " + connectionType + " has been lost.");
					this.listener.onConnectivityLost(connectionType);
				} else {
					this.networkType = -1;
					this.networkSubtype = -1;
					AppLog.logInfo(TAG, "Notify listener that connection has been lost completely.");
					this.listener.onConnectivityLost(-1);
				}
			}
		}
		try {
			SipService.getInstance();
			AppLog.logDebug("ACTION_SCREEN_ON", "Try to Register once the Screen gets Active; is Currently registered? " + SipService.isRegistered()
					+ "; SipService.getInstance().isWifiRegistered(): " + SipService.getInstance()
					.isWifiRegistered());
			SipService.getInstance().getRegistration().register();
		} catch (Exception e) {
			AppUtils.log("ACTION_SCREEN_ON", e);
		}
	}

	/**
	 * Handles scan results and network state requests with the same rules as onReceive: while the
	 * type is wifi, the intent is dropped when wifi is not connected or the RSSI is -200.
	 */
	private void handleWifiEvent(Intent intent) {
		if (this.networkType == ConnectivityManager.TYPE_WIFI && this.wifiManager != null && this.connectivityManager != null) {
			try {
				// Ignore the intent if wifi is not connected or the RSSI is not plausible
				if (!this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
					AppLog.logWarning(TAG, "Not connected to Wifi network, ignoring intent.");
					return;
				}
				this.rssi = this.wifiManager.getConnectionInfo().getRssi();
				// -200 is the value treated as implausible; any other RSSI, even a very low one,
				// is accepted.
				if (this.rssi == -200) {
					AppLog.logWarning(TAG, "Non-plausible RSSI value " + this.rssi + " retrieved, ignoring intent.");
					return;
				}
			} catch (Exception e) {
				AppUtils.log(TAG, "Exception when trying to determine detailed Wifi connection state: ", e);
			}
		}
		if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			if (this.networkType == ConnectivityManager.TYPE_WIFI) {
				if (this.wifiManager != null) {
					this.rssi = this.wifiManager.getConnectionInfo().getRssi();
					checkSsidChange();
				}
				this.listener.onWifiSignalUpdate(this.rssi, currentSsid, this.networkType, this.networkSubtype);
			}
		} else if (intent.getAction().equals("com.jalreto.mcclient.service.REQUEST_NETWORK_STATE")) {
			// A response with live wifi data is sent whenever wifi is enabled; with wifi disabled,
			// a response goes out only when the stored type is not wifi.
			if (this.wifiManager != null && this.wifiManager.isWifiEnabled()) {
				this.rssi = this.wifiManager.getConnectionInfo().getRssi();
				checkSsidChange();
				this.listener.onNetworkStatusRequest(this.rssi, currentSsid, this.networkType, this.networkSubtype);
			} else if (this.networkType != ConnectivityManager.TYPE_WIFI) {
				this.listener.onNetworkStatusRequest(this.rssi, currentSsid, this.networkType, this.networkSubtype);
			}
		}
	}

	/**
	 * Handles a connectivity broadcast with the same logic as onReceive, but without the wake lock
	 * poke and without the exception guard, so an error here reaches the caller.
	 */
	private void onConnectivityChange(Intent intent) {
		NetworkInfo aNetworkInfo;
		if (this.connectivityManager != null) {
			aNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
		} else {
			aNetworkInfo = null; //we have to be prepared for connectivityManager == null
		}
        /*
         * Read out the following 'out of band'-data included in the received intent:
         * - 'noConnectivity': a boolean, indicating whether a connection to any network is available.
         * - 'reason': a (String) reason for a connectivity failover. (may be null!)
         * - 'isFailover': A boolean, indicating whether this is a connectivity failover.
         * - 'otherNetwork': A NetworkInfo object for the other network in case of failover. (may be null!)
         */
		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
		boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
		NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

		AppLog.logWarning(TAG, "noConnectivity = " + noConnectivity);
		AppLog.logWarning(TAG, "reason = " + reason);
		AppLog.logWarning(TAG, "isFailover = " + isFailover);

                    /*
                     * For debugging purpose outputs this is the network info retrieved from ConnectivityManager: 'aNetworkInfo':
                     */
		if (aNetworkInfo != null) {
			AppLog.logWarning(TAG, "aNetworkInfo: getTypeName() = " + aNetworkInfo.getTypeName() + ", getSubtypeName() = " + aNetworkInfo.getSubtypeName() +
					", getState() = " + aNetworkInfo.getState() + ", isAvailable() = " + aNetworkInfo.isAvailable() + ", isConnected() = " + aNetworkInfo.isConnected() +
					", isConnectedOrConnecting() = " + aNetworkInfo.isConnectedOrConnecting());
		}
                    /*
                     * For debugging purpose outputs, this is the 'other' network info if present ('otherNetworkInfo'):
                     */
		if (otherNetworkInfo != null) {
			AppLog.logWarning(TAG, "otherNetworkInfo: getTypeName() = " + otherNetworkInfo.getTypeName() + ", getSubtypeName() = " + otherNetworkInfo.getSubtypeName() +
					", getState() = " + otherNetworkInfo.getState() + ", isAvailable() = " + otherNetworkInfo.isAvailable() + ", isConnected() = " + otherNetworkInfo.isConnected() +
					", isConnectedOrConnecting() = " + otherNetworkInfo.isConnectedOrConnecting());
		}
                    /*
                     * If 'noConnectivity' is true, no connection is available at all, so we
                     * just notify the listener about that, regardless of the reported network type.
                     */
		if (noConnectivity) {
			// A total loss resets type and subtype to -1, so the next connection of any type
			// counts as a type change.
			networkType = -1;
			networkSubtype = -1;
			AppLog.logInfo(TAG, "System reports that no connection at all is available => notify listener.");
			listener.onConnectivityLost(-1);
		} else if (aNetworkInfo == null) {
			// No active network info available, only log it to avoid a NPE.
			AppUtils.log(TAG, "Failed to get any active Network Info.", LogLevel.INFO);
		} else {
			if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (aNetworkInfo.isRoaming() != roaming) {
					roaming = aNetworkInfo.isRoaming();
					listener.onRoamingStateChanged(roaming);
				}
			}
			// Store the previous network type and subtype to be able to figure out when they change
			int lastNetworkType = networkType;
			int lastNetworkSubtype = networkSubtype;
			NetworkInfo.State thisNetworkState = aNetworkInfo.getState();

			AppLog.logInfo(TAG, "Intent android.net.conn.CONNECTIVITY_CHANGE: " + "NetworkInfo.getTypeName() = " + aNetworkInfo.getTypeName() + ", " +
					"NetworkInfo.getSubtypeName() = " + aNetworkInfo.getSubtypeName() + ", " + "NetworkInfo.getState() = " + aNetworkInfo.getState() + "");


			// First case: We seem to have established some kind of connection.
			if (thisNetworkState.equals(NetworkInfo.State.CONNECTED)) {
				// we have a connection, adjust stuff by telling the listener
				if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					networkType = ConnectivityManager.TYPE_MOBILE;
					networkSubtype = aNetworkInfo.getSubtype();
					// The listener is only notified if the type or the subtype of the
					// mobile connection has changed, i.e. between EDGE and UMTS etc.
					if (lastNetworkType != networkType) {
						//we changed to Mobile, check that the mobile network is actually connected
						if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
							listener.onNetworkTypeChanged(networkType, networkSubtype);
						}
					} else {
						//we have a mobile network already, but there may be a change in network subtype
						if (lastNetworkSubtype != networkSubtype && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
							listener.onNetworkTypeChanged(networkType, networkSubtype);
						}
					}
				} else if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					networkType = ConnectivityManager.TYPE_WIFI;
					networkSubtype = 0;
					// If wifi does not yet report connected, the type is already stored as wifi
					// but no event fires, and a later connected broadcast then takes the
					// SSID-check path.
					if (lastNetworkType != networkType) {
						//we changed to WiFi, check that the wifi network is actually connected
						if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
							lastSsid = currentSsid;
							currentSsid = wifiManager.getConnectionInfo().getSSID();
							listener.onNetworkTypeChanged(networkType, networkSubtype);
						}

					} else {
						checkSsidChange();
					}


				}
			}
			// Second case: Connection is suspended or disconnected, a certain, single connection has been lost:
			else if (thisNetworkState.equals(NetworkInfo.State.DISCONNECTED) || thisNetworkState.equals(NetworkInfo.State.SUSPENDED)) {
				//Connection would be either suspended or disconnected for a given connection type, remeber the connection type
                                /*
                                 * We have to take into account that the device may have multiple active connections (one mobile and one wifi),
                                 * so after one connection is closed, make sure that this does not mean there's no connection available at all.
                                 */
				int connectionType = aNetworkInfo.getType();
				// This second query can return the same network that was just reported lost; the
				// isConnectedOrConnecting check below is what separates a partial loss from a
				// complete one.
				NetworkInfo otherAvailableActiveNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
				if (otherAvailableActiveNetworkInfo != null && otherAvailableActiveNetworkInfo.isConnectedOrConnecting()) {
					networkType = otherAvailableActiveNetworkInfo.getType();
					networkSubtype = otherAvailableActiveNetworkInfo.getSubtype();
					//We just have 'lost' one connection, but the device still has other active connections, notify listener:
					AppLog.logInfo(TAG, "Notify listener that connection of type " + connectionType + " has been lost.");
					listener.onConnectivityLost(connectionType);
				} else {
					//We've lost all existing connections, notify listener:
					networkType = -1;
					networkSubtype = -1;
					AppLog.logInfo(TAG, "Notify listener that connection has been lost completely.");
					listener.onConnectivityLost(-1);
				}
			}

		}
	}


}
