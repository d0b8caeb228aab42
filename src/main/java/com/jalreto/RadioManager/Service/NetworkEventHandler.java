/*
 * Turns the network events that NetworkManagerService posts into updates of the shared static
 * ConnectionStatus and into registration actions, running on the thread whose looper this handler
 * uses. Each message's what is a NetworkEvent ordinal, and arg1, arg2, the data bundle or obj
 * carry that event's values. handleMessage records the new type, subtype and availability, calls
 * the service's handle methods to re-register or end calls, and then runs a common tail. That tail
 * refreshes the status notification, stores the text in the static lastStatus and releases the
 * wake lock that each posting method acquires before sending.
 */
package com.jalreto.RadioManager.Service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LcrTable;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.gui.ServiceConnector;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.RoamingReminderHelper;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.WifiSignalMonitor;
import com.jalreto.mcclient.service.ui.HotspotAuthCheckResultListener;
import com.jalreto.mcclient.sip.ConnectionStatus;
import com.jalreto.mcclient.sip.HotspotAuthenticationChecker;

/**
 * NetworkEventHandler creates and handles messages from the network related events which
 * are gathered via NetworkManagerReceiver and sent via methods from the
 * NetworkEventListener implementation of the NetworkManagerService (which are executed in
 * the receiving thread) to the handling thread. As soon as the handler is created in the
 * NetworkManagerService,  processing of the related messages happens in the handler thread.
 */
@SuppressLint("HandlerLeak")
final class NetworkEventHandler extends Handler {

    /** Event types indexed by the message's what value. */
    private final NetworkEvent[] eventTypes = NetworkEvent.values();

    /** Reference to the service needed for various tasks. */
    private final NetworkManagerService networkService;

    /** The service holding the wake lock and the power manager. */
    final NetworkManagerService service;
    private static final String TAG = "NetworkEventHandler";

    /**
     * Creates the event handler for the related service which is passed as
     * a reference.
     *  
     */
    public NetworkEventHandler(NetworkManagerService service, NetworkManagerService networkService) {
        super();
        // onCreate passes the same service for both parameters, so both fields refer to one
        // object: this one is used for the wake lock and power manager, networkService for system
        // services and the handle methods.
        this.service = service;
        // The no-argument super() binds the handler to the creating thread's looper, which for a
        // service's onCreate is the main thread.
        this.networkService = networkService;
    }

    /**
     * Processes the current message.
     * 
     * @param msg The message to process
     */
    @Override
    public final synchronized void handleMessage(Message msg) {

        // The text is built up per event and stored in lastStatus at the end; newSubConnectionType
        // stays null unless the mobile branch sets it, so only mobile type changes add a subtype.
        String newNetwork = "";
        String newSubConnectionType = null;
        // msg.what is the ordinal chosen by the posting method, so indexing values() gives back
        // the NetworkEvent.
        AppLog.logInfo(TAG, "NetworkEvent received: " + eventTypes[msg.what]);

        // Stop handling when the SipService cannot be accessed.
        try {
            SipService.getInstance();
        } catch (Exception  e) {
            AppUtils.log(TAG, "Exception when handling message: ", e);
            // The early return skips the common tail, so the wake lock taken for this message has
            // to be released here.
            service.releaseWakeLock();
            return;
        }

        switch (eventTypes[msg.what]) {
        case NETWORK_TYPE_CHANGED: {
            // arg1 is the ConnectivityManager type; the subtype is read from TelephonyManager
            // below rather than from arg2.
            final int cmType = msg.arg1;
            ConnectionStatus.setNetworkType(cmType);
            switch (cmType) {
            case ConnectivityManager.TYPE_MOBILE:
                TelephonyManager phone = (TelephonyManager) networkService.getSystemService(
                Context.TELEPHONY_SERVICE);

                int type = phone.getNetworkType();
                ConnectionStatus.setNetworkSubtype(type);
                // The label is used only for the status text; for example NETWORK_TYPE_UMTS gives
                // "UMTS/3G", and any type not listed here gives "Other".
                switch(type) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    newSubConnectionType = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    newSubConnectionType = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    newSubConnectionType = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    newSubConnectionType = "EVDO_0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    newSubConnectionType = "EVDO_A";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    newSubConnectionType = "HSDPA/3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    newSubConnectionType = "HSUPA/3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    newSubConnectionType = "UMTS/3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    newSubConnectionType = "HSPA/3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    newSubConnectionType = "Unknown";
                    break;
                default:
                    newSubConnectionType = "Other";
                }
                newNetwork = "Mobile";
                try {
                    // Availability is set to false for mobile and true for Wi-Fi below; an
                    // exception from these calls is logged and handling continues.
                    networkService.handleGprsStateChanged2(true);
                    ConnectionStatus.setAvailable(false);

                    HotspotAuthCheckResultListener.dismissHotspotNotification();
                    ConnectionStatus.updateCachedDescription(false);
                }
                catch (Exception ex) {
                    AppLog.logException(ex);
                }
                break;

            case ConnectivityManager.TYPE_WIFI:
                try {
                    networkService.handleWifiStateChanged2( true );
                    ConnectionStatus.setAvailable(true);
                    ConnectionStatus.updateCachedDescription(true);
                    // A hotspot may ask for a login before it lets anything through.
                    HotspotAuthenticationChecker.getInstance().check(new HotspotAuthCheckResultListener());
                    newNetwork = "Wifi";
                }
                catch (Exception ex) {
                    AppLog.logException(ex);
                    // The status text names Wifi even when the calls above threw.
                    newNetwork = "Wifi";
                }

                break;
            default:
                // For any other type newNetwork stays empty, so the text reads "New type " with
                // nothing after it.
                ConnectionStatus.setAvailable(false);
            }
            // Example: TYPE_MOBILE with UMTS gives "NETWORK_TYPE_CHANGED: New type Mobile subtype
            // UMTS/3G".
            newNetwork = "NETWORK_TYPE_CHANGED: New type " + newNetwork;
            if( newSubConnectionType!=null )
            {
                newNetwork += " subtype " + newSubConnectionType;
            }
            break;
        }
        case STATE_RESULT_AVAILABLE:
        case REQUEST_NETWORK_STATUS: {
            final Bundle bundle = msg.getData();
            final String ssid = bundle.getString("newSsid");
            final int rssi = bundle.getInt("newRssi");
            final int connectionType = msg.arg1; // for switches
            final int requestResult = msg.arg2;
            newNetwork = eventTypes[msg.what] + ":";
            // The old type is read before it is overwritten so the mobile branch can tell a
            // subtype change within mobile from a switch onto mobile.
            int oldConnectionType = ConnectionStatus.getNetworkType();
            ConnectionStatus.setNetworkType(connectionType);
            switch(connectionType) {

            // -1 is the NO_NETWORK value.
            case -1:
                networkService.handleConnectionLost();
                ConnectionStatus.setCachedDescription("NO DATA CONNECTION");
                break;

            case ConnectivityManager.TYPE_MOBILE: {
                TelephonyManager phone = (TelephonyManager) networkService.getSystemService(
                Context.TELEPHONY_SERVICE);
                int type = phone.getNetworkType();
                // The previous subtype must be read before setNetworkSubtype overwrites it.
                int sysConnectionType = ConnectionStatus.getNetworkSubtype();

                // Get the Mobile subtype.
                ConnectionStatus.setAvailable(false);
                ConnectionStatus.setNetworkSubtype(type);
                AppLog.logInfo(TAG, "Connection Status: old: "+sysConnectionType +"; new: " + type);
                // A transition is only checked when staying on mobile, with a known previous
                // subtype (CONNECTIVITY_LOST resets it to -1) that differs from the new one.
                // Example: EDGE to UMTS, if isTransitionTo3G holds, calls
                // handleMobileSubtypeChanged(true), which sets status 18; if neither transition
                // matches, only the log line results.
                if ( oldConnectionType == ConnectivityManager.TYPE_MOBILE 
                        &&  sysConnectionType != -1
                        && sysConnectionType != type) {
                    // mobile subtype changed mean re-register.
                    AppLog.logInfo(TAG, "Connection SubType changed from "+ sysConnectionType + " to " + type );
                    if( ConnectionStatus.isTransitionTo3G(oldConnectionType, sysConnectionType, connectionType, type) ) {
                        AppLog.logInfo(TAG, "ConnectionStatus.isConnectionChangedFrom2Gto3G!!!!!!");

                        networkService.handleMobileSubtypeChanged(true);
                    }
                    else if( ConnectionStatus.isTransitionTo2G(oldConnectionType, sysConnectionType, connectionType, type) ) {
                        AppLog.logInfo(TAG, "ConnectionStatus.isConnectionChangedFrom3Gto2G!!!!!!");
                        networkService.handleMobileSubtypeChanged(false);
                    }

                }
                newNetwork += " TYPE_MOBILE";
                ConnectionStatus.setCachedDescription("NETWORK TYPE: " + ConnectionStatus.getNetworkLabel());
                break;
            }
            case ConnectivityManager.TYPE_WIFI:
                newNetwork += " SSID " + ssid + " RSSI " + rssi + " TYPE_WIFI";
                try {
                    // Feed the RSSI sample into the signal monitor and update the Wifi quality.
                    WifiSignalMonitor wifiSignalMonitor = new WifiSignalMonitor(SipService.getInstance()); 
                    // Availability is the inverse of the weak-signal check, and each message
                    // creates a new monitor for the sample.
                    ConnectionStatus.setAvailable(!wifiSignalMonitor.updateAndCheckWeak(rssi));
                    wifiSignalMonitor.reportSignal(rssi);
                }
                catch( Exception e ) {
                    AppUtils.log(TAG, "Exception while checking Wifi quality: ", e);	
                }
                // This is built even when the monitor threw, and the processed value comes from
                // the static calculatedSignalStrength rounded to a whole number.
                ConnectionStatus.setCachedDescription("SSID: " + ssid + "\n" +
                        "RSSI: " + rssi + "\n" +
                        "Processed Value: " + Math.round(WifiSignalMonitor.calculatedSignalStrength));
                break;

            default:
                break;
            }

            break;
        }
        case CONNECTIVITY_LOST: {
            final int lostConnection = msg.arg1;
            // Type and subtype are cleared only when the lost type is unknown (-1) or is the
            // current one. Example: current WIFI, lost MOBILE leaves the Wi-Fi state and only
            // calls handleGprsStateChanged2(false).
            if( lostConnection==-1 || ConnectionStatus.getNetworkType()==lostConnection ) {
                ConnectionStatus.setNetworkType(-1);
                ConnectionStatus.setNetworkSubtype(-1);
            }

            // report the lost connection depending on its type
            if(lostConnection == -1) {
                ConnectionStatus.setAvailable(false);
                networkService.handleConnectionLost();
            } else if(lostConnection == ConnectivityManager.TYPE_WIFI) {
                ConnectionStatus.setAvailable(false);
                networkService.handleWifiStateChanged2(false);
            } else if(lostConnection == ConnectivityManager.TYPE_MOBILE) {
                // Losing mobile does not change availability, unlike the other two cases.
                networkService.handleGprsStateChanged2(false);
            }

            newNetwork = "CONNECTIVITY_LOST Lost Network was type " + lostConnection;
            break;
        }
        case WIFI_NETWORK_CHANGED:
            // obj is the new SSID set by onWifiNetworkChanged.
            newNetwork = "WIFI_NETWORK_CHANGED new SSID " + (String)msg.obj;
            AppLog.logInfo(TAG, "The WLAN SSID has changed!");
            try {
                AppLog.logInfo(TAG, "Forcing reregister due to WLAN SSID change.");
                ServiceConnector conn = ServiceConnector.getInstance();
                // Any exception from getting the service or re-registering is logged and handling
                // goes on to the common tail.
                conn.getService().reRegister();
            }
            catch( Exception ex ) {
                AppUtils.log(TAG, ex);
            }
            break;
        case ROAMING_STATE_CHANGED: {
            // obj is the boxed Boolean set by onRoamingStateChanged.
            final boolean isRoaming = (Boolean) msg.obj;
            
            ConnectionStatus.setRoaming(isRoaming);
            LcrTable.setRoaming(isRoaming);
            
			if (SipService.getInstance() != null) {
				RoamingReminderHelper.updateRoamingReminder(SipService.getInstance());
				
				if (isRoaming) {
				    if (service.powerManager != null) {
	                	// This separate lock has a 10-second timeout and is released by that
	                	// timeout, so the device stays awake for the scheduled restart after the
	                	// service's own lock is released at the end.
	                	PowerManager.WakeLock wl = service.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NetworkEventHandler_WL_RoamingStateChanged");
	                	wl.acquire(10000);
				    }
	
				    SipService.getInstance().scheduleRestart();
					AppUtils.log(TAG, "client has entered roaming state => sip service has been scheduled for restart", LogLevel.DEBUG);
				}
			}
			newNetwork = "ROAMING_STATE_CHANGED new State " + isRoaming;
            break;
        }
        default:
            break;
        }

        // The common tail runs for every event except the early return above.
        NetworkManagerService.refreshRegistration();
        newNetwork += "; sub type: " + ConnectionStatus.getNetworkSubtype();
        // lastStatus is a static field shared with the service and overwritten by each message.
        NetworkManagerService.lastStatus = newNetwork + "\n";
        AppLog.logInfo(TAG, NetworkManagerService.lastStatus);

        // Releases the partial wake lock which is acquired as soon as the network event is put
        // into the message queue (see callback implementations in NetworkManagerService).
        service.releaseWakeLock();

    }// handle Message

}//NetworkEventHandler
