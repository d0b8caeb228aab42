package com.jalreto.RadioManager.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.ui.HotspotAuthCheckResultListener;
import com.jalreto.mcclient.sip.CallManager;
import com.jalreto.mcclient.sip.ConnectionStatus;

// This is a service
public class NetworkManagerService extends Service implements NetworkEventListener {

    /** The action to send to request a re-check of the network state. */
    public static final String ACTION_REQUEST_NETWORK_STATE = "com.jalreto.mcclient.service.REQUEST_NETWORK_STATE";
    
    /** Network type value meaning that no network is available. */
    public static final int NO_NETWORK = -1;

    /** Holds the status of the last network state. */
    public static String lastStatus;
    
    /** Delay after which a desired hangup is performed when no connection is detected. */
    private static final int HANGUP_DELAY_MS = 10000;
 
    /** Power manager. */
    PowerManager powerManager;
    
    /** The wake lock to make the service continue running while processing a network change. */
	PowerManager.WakeLock wakeLock;
	
    /** The Handler to create the Messages for the actual events. */
    private NetworkEventHandler eventHandler = null; 

    /** The receiver to take care of the network events. */
    private NetworkManagerReceiver receiver = null;    
  
    /** The tag to use in log output. */
    private static final String TAG = "NetworkManagerService";

    /**
     * Each event callback acquires once and handleMessage releases once, so the lock is held from
     * posting until the handler has run.
     */
    private void acquireWakeLock() {
    	if (wakeLock != null)
    		wakeLock.acquire();
    }
    
    /**
     * Checks isHeld() because release() on an unheld lock throws; one call releases one acquire()
     * of a counted lock.
     */
    protected void releaseWakeLock() {
    	if (wakeLock != null && wakeLock.isHeld()) {
    		wakeLock.release();
    	}
    }
    
    /**
     * Called from the handler thread when no network is left; tells the registration state machine
     * which bearer went away, then reports status 16.
     */
    protected void handleConnectionLost() {
		AppLog.logDebug(TAG, "The client has no connection.");
		
		final SipService svc = SipService.getInstance();
		if (svc != null) {
		    try {
    		    // Either link may be null while the SipService is starting or stopping, so the
    		    // bearer report is skipped rather than failing.
    		    if ((svc.regStateMachine != null) &&
    		        (svc.regStateMachine.currentNetwork != null)) {
    		        if(svc.regStateMachine.currentNetwork.isWifi()) {
        				handleWifiStateChanged2(false);
        			}
        			else if(svc.regStateMachine.currentNetwork.isMobile()) {
        				handleGprsStateChanged2(false);
        			}
    		    }
		    }
	        catch (Exception e) {
	            AppUtils.log(TAG, "Exception when reporting connection lost to reg state machine: ", e);
	        }
		    
			SipService.setStatus(16, null);
			
            // Schedule a delayed hangup while a call is active.
            if (CallManager.isCallActive()) {
                // The hangup is deferred by HANGUP_DELAY_MS (10 s) so a connection that returns
                // within that time keeps the call; HangupTask checks again before hanging up.
                svc.timer.schedule(new HangupTask(this), HANGUP_DELAY_MS);
            }
		}
		else {
			AppLog.logError(TAG, "onConnectionLost(): the SipService is not running => abort");
		}
    }

	/**
	 * Static, so the handler can call it through the service reference without instance state; it
	 * reads everything from the SipService singleton.
	 */
	static void handleWifiStateChanged2(boolean haveWifiConnection) {
        AppLog.logDebug(TAG, "Wifi state changed to " + haveWifiConnection+
                ", isRegisteredOrReregistering()?: " + CallManager.isRegisteredOrRegistering());
        
		final SipService svc = SipService.getInstance();
		if (svc != null) {
			if(haveWifiConnection) {
			    if (svc.regStateMachine != null)
			    {
			        // Mobile is marked unavailable before Wi-Fi is marked available, so the state
			        // machine never sees both bearers as up.
			        svc.regStateMachine.onMobileUnavailable();
	                svc.regStateMachine.onWifiAvailable();
			    }
			    
		        if (com.jalreto.mcclient.AppSettings.isAutoRegistrationEnabled()) {
					// Re-registration is requested only when the SipService allows it, so a
					// registration already in progress is not restarted.
					if (svc.canReregister())
						svc.requestRegistration(1);
				}
			}
			else {
			    if (svc.regStateMachine != null)
                {
			        svc.regStateMachine.onWifiUnavailable();
                }
			    
		        // When still registered, deregistration is requested instead of a hangup; a call
		        // is hung up only when there is no registration to drop and no handover is
		        // running.
		        if (com.jalreto.mcclient.AppSettings.isAutoRegistrationEnabled() && CallManager.isRegistered()) {
					svc.requestRegistration(0);
				}
				else if (CallManager.isCallActive() && !svc.isHandoverActive()) {
					svc.endCall();
				}
			}
		}
		else {				
			AppLog.logError(TAG, 
				"handleWifiStateChanged(): the SipService is not running => abort");
		}
	}

	/**
	 * Mirror of handleWifiStateChanged2 for the mobile bearer, with the Wi-Fi/mobile order
	 * reversed.
	 */
	static void handleGprsStateChanged2(boolean haveGprsConnection) {
        AppLog.logDebug(TAG, "GPRS state changed to " + haveGprsConnection +
                ", isRegisteredOrReregistering()?: " + CallManager.isRegisteredOrRegistering());
		final SipService svc = SipService.getInstance();
		if (svc != null) {
			if(haveGprsConnection) {
			    if (svc.regStateMachine != null)
			    {
			        // Wi-Fi is cleared before mobile is set so the state machine holds one active
			        // bearer at a time.
			        svc.regStateMachine.onWifiUnavailable();
                    svc.regStateMachine.onMobileAvailable();
			    }
			    
				if (com.jalreto.mcclient.AppSettings.isAutoRegistrationEnabled()) {
				    svc.startRegistration();
				}
			}
			else {
	            // On loss, deregistration is requested before the state machine is told mobile is
	            // gone, while the state machine still has mobile as its current network.
	            if (com.jalreto.mcclient.AppSettings.isAutoRegistrationEnabled()) {
	                if (CallManager.isRegistered()) {
	                    svc.requestRegistration(0);
	                }
	            }
			    
	            if (svc.regStateMachine != null)
	            {
	                svc.regStateMachine.onMobileUnavailable();
	            }
			}
		}
		else {
			AppLog.logError(TAG, "handleGprsStateChanged(): the SipService is not running => abort");
		}
	}

	
	/**
	 * Called only when the handler sees a 2G/3G class change between two mobile reports;
	 * re-registers over the new subtype and reports status 18 (to 3G) or 19 (to 2G).
	 */
	static void handleMobileSubtypeChanged(boolean is2Gto3G) {
        AppLog.logDebug(TAG, "Mobile Connection Subtype changed, is2Gto3G = "+ is2Gto3G);

		final SipService svc = SipService.getInstance();
		if (svc != null) {
			if(CallManager.isRegistered()) {
				if (com.jalreto.mcclient.AppSettings.isAutoRegistrationEnabled()) {
				    AppUtils.log(TAG, "re-register due to mobile Connection Subtype change.", LogLevel.INFO);
                    // Uses regStateMachine without a null check; this branch is reached only while
                    // a registration is active.
                    svc.regStateMachine.reRegister();
				}
			}
			else {
                if (svc.regStateMachine != null)
                {
                    svc.regStateMachine.onWifiUnavailable();
                    svc.regStateMachine.onMobileAvailable();
                }
			}
			
			// Runs whether or not a registration was active, so with auto registration a
			// registration is always started after the subtype change.
			if (com.jalreto.mcclient.AppSettings.isAutoRegistrationEnabled()) {
                svc.startRegistration();
			}
			
            if (is2Gto3G) {
                SipService.setStatus(18, "");
            }
            else {
                SipService.setStatus(19, "");
            }

		}
		else {
			AppLog.logError(TAG,
				"handleMobileConnectionSubtypeChanged(): the SipService is not running => abort");
		}
	}

	// Shows or clears status 16 depending on whether any connection is available.
	static void refreshRegistration() {
	    if (AppUtils.isStatusNotificationEnabled()) {
    	    final SipService svc = SipService.getInstance();
    	    if (svc != null) {
    		    // Status 16 stays visible only while neither Wi-Fi nor mobile is connected.
    		    if (ConnectionStatus.isWifi() || ConnectionStatus.isCellular()) {
    	            svc.cancelStatusNotification(16);
    		    }
    		    else {
    			    svc.showStatusNotification(16);
    		    }
    	    }
	    }
	}
	
	
   /**
     * Set up the service when it is first started
     */	
	@Override
	public void onCreate() {

		super.onCreate();
        // The handler is created on the thread running onCreate, so all network messages are
        // handled there one at a time.
        eventHandler = new NetworkEventHandler(this, this);
		powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running, not the screen, while a queued network event
        // waits to be handled.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NetworkManagerService");

        // Create the broadcast receiver as well to take care of the network stuff.
 		receiver = new NetworkManagerReceiver(this, (WifiManager)getSystemService(Context.WIFI_SERVICE), (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
		
		// Register the receiver for all interesting broadcast events
		IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION); // RSSI, WLAN state
		filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION); // SSID, BSSID changed
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // mobile or wlan available
        filter.addAction(ACTION_REQUEST_NETWORK_STATE); // apps might require the current state
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered on the application context so the receiver is tied to the application rather
        // than to this service's context; onDestroy unregisters it on the same context.
        getApplicationContext().registerReceiver(receiver, filter);
        
        // Ask for the current network state.
 		AppLog.logError("Network", "sendBroadcast(requestNetworkState)");
        // Sent right after registering so the receiver reports the current state at start instead
        // of waiting for the first change.
        sendBroadcast(new Intent(ACTION_REQUEST_NETWORK_STATE));
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();

        // Clean up when service is being stopped / destroyed to remove receivers etc.
	    if (receiver != null) {
	        // receiver is set to null after unregistering so a second onDestroy does not
	        // unregister twice, which would throw.
	        getApplicationContext().unregisterReceiver(receiver);
	        receiver = null;
	    }
	    // Clearing the handler makes later callbacks skip posting, so no wake lock is acquired
	    // once the service is gone.
	    eventHandler = null;
	    stopSelf();
	}
	
    @Override
	public IBinder onBind(Intent intent) {
		// Not a bound service; clients talk to it only through broadcasts.
		return null;
	}

	@Override
	public final void onConnectivityLost(int cmType) {
		// post a message with the lost connection will be processed by the handler.
		if (eventHandler != null) {
			// Acquired only when a message is really posted, so each acquire has the release at
			// the end of handleMessage.
			acquireWakeLock();
			
			Message msg = eventHandler.obtainMessage(NetworkEvent.CONNECTIVITY_LOST.ordinal());
			msg.arg1 = cmType; // network type = none,wifi,gsm
			eventHandler.sendMessage(msg);
		}

		// Runs even when the handler is gone, so the hotspot notification is always cleared on
		// loss.
		HotspotAuthCheckResultListener.dismissHotspotNotification();
	}

    @Override
    public final void onNetworkTypeChanged(int cmType, int subType) {
        // post a message for the handler to process
        if (eventHandler != null) {
            acquireWakeLock();
            
            // arg1 carries the ConnectivityManager type and arg2 the subtype, which the handler
            // reads back as msg.arg1.
            Message msg = eventHandler.obtainMessage(NetworkEvent.NETWORK_TYPE_CHANGED.ordinal(), cmType, subType);
            eventHandler.sendMessage(msg);
        }
    }

    @Override
	public final void onWifiSignalUpdate(
			int newRssi, String newSsid, int cmType, int requestResult) {
		
		// post a message for the handler to process
		if (eventHandler != null) {
			acquireWakeLock();
			
			// The handler reads cmType from arg1 and requestResult from arg2; RSSI and SSID go in
			// the Bundle under "newRssi" and "newSsid".
			Message msg = eventHandler.obtainMessage(NetworkEvent.STATE_RESULT_AVAILABLE.ordinal(), cmType, requestResult);
			Bundle data = new Bundle();
			data.putInt("newRssi", newRssi);
			data.putString("newSsid", newSsid);
			msg.setData(data);
			eventHandler.sendMessage(msg);
		}
	}

    
	@Override
	public final void onWifiNetworkChanged(String newSsid) {
		
		// post a message for the handler to process
		if (eventHandler != null) {
			acquireWakeLock();

			// The SSID travels as msg.obj; the handler casts it back to String.
			Message msg = eventHandler.obtainMessage(NetworkEvent.WIFI_NETWORK_CHANGED.ordinal(), newSsid);
			eventHandler.sendMessage(msg);
		}
	}

    
	@Override
	public final void onRoamingStateChanged(boolean isRoaming) {
		
		// post a message for the handler to process
		if (eventHandler != null) {
		    acquireWakeLock();
		    
			final Message msg = eventHandler.obtainMessage(NetworkEvent.ROAMING_STATE_CHANGED.ordinal());
			// Autoboxed to Boolean; the handler unboxes it with a cast, so obj must never be null
			// here.
			msg.obj = isRoaming;
			
			eventHandler.sendMessage(msg);
		}
	}

	@Override
	public final void onNetworkStatusRequest(int newRssi, String newSsid, int cmType, int requestResult) {
		
		// post a message for the handler to process
		if (eventHandler != null) {
			acquireWakeLock();
			
			// Same message layout as STATE_RESULT_AVAILABLE; the handler treats both events in one
			// branch.
			Message msg = eventHandler.obtainMessage(NetworkEvent.REQUEST_NETWORK_STATUS.ordinal(), cmType, requestResult);
			Bundle data = new Bundle();
			data.putInt("newRssi", newRssi);
			data.putString("newSsid", newSsid);
			msg.setData(data);
			eventHandler.sendMessage(msg);
		}
	}
}
