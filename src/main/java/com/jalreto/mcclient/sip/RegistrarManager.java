package com.jalreto.mcclient.sip;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.service.SipService;

/**
 * Manages the list of registrars received in the X-Jalreto-Registrar header of
 * the 200 responses to REGISTER, and the registrar currently preferred for
 * repeat registrations. The list is space-separated; registrars are tried in
 * the order of the list.
 */
public final class RegistrarManager {
	
	private static final String TAG = "RegistrarManager";
	private static final String PREFS_NAME = "RegistrarManagerPrefs";
	private static final String KEY_REGISTRARS = "Registrars";
	private static final String SEPARATOR = " ";
	
	private String[] registrars;
	private int currentIndex;
	
	private static RegistrarManager instance;
	private static final Object LOCK = new Object();
	
	/**
	 * Restores the list persisted by an earlier run; the index always starts at the first
	 * registrar.
	 */
	private RegistrarManager() {
		this.registrars = null;
        this.currentIndex = 0;
        
        // in case there is an earlier persisted value for the remote registrars list, restore it
        final SharedPreferences settings = AppUtils.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            String prev = settings.getString(KEY_REGISTRARS, null);
            if (AppUtils.isNotEmpty(prev)) {
            	AppUtils.log(TAG, "Restored previously saved registrars: " + prev, LogLevel.DEBUG);
            	this.registrars = prev.split(SEPARATOR);
            } else {
                AppUtils.log(TAG, "RegistrarManager(): no previously saved registrars found, nothing to restore.", LogLevel.DEBUG);
            }
        }
	}

	/**
	 * Singleton access to the registrar manager
	 */
	public static RegistrarManager getInstance() {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new RegistrarManager();
			}
			return instance;
		}
	}
	
	/**
	 * Update the list of registrars as received from the SIP registration response
	 * @param registrarList space-separated list of registrars
	 */
	public final void updateRegistrars(String registrarList) {
		synchronized(LOCK) {
	        AppUtils.log(TAG, "updateRegistrars(): provided registrars: " + registrarList, LogLevel.DEBUG);
			// An empty list is rejected rather than stored, so the persisted value is never empty.
			if (AppUtils.isEmpty(registrarList)) {
				throw new IllegalArgumentException("Empty registrars string provided!");
			}
	    
	        // persist the registrars for future app runs
	        SharedPreferences settings = SipService.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString(KEY_REGISTRARS, registrarList);
	        // Persisted before the in-memory list is replaced, so the next start sees the same
	        // list.
	        editor.commit();
	    
	        // A new list always restarts at its first registrar.
	        this.registrars = registrarList.split(SEPARATOR);
	        this.currentIndex = 0;
		}
	}
	
	/**
	 * Indicate whether or not the current registrar list indicates "load balancing"
	 * capability which in fact is an indication that a worker-boss scenario is available
	 * in the pool of servers for the application endpoint.
	 */
	public final boolean isLoadBalancingAvailable() {
		synchronized(LOCK) {
			try {
				/* worker-boss is available if there is a list of at least 2 registrars or in case of 
				 * a list with exactly one registrar and the server reports worker-boss support
				 * by sending a protocol version >= 6.08
				 */
				return (this.registrars != null 
						&& (this.registrars.length > 1
								|| (this.registrars.length == 1 && (SipService.getInstance().sipStack != null && SipService.getInstance().sipStack.getProtocolVersion() >= 608))));
			} catch (Exception e) {
				AppUtils.log(TAG, "registrarLoadBalancingAvailable(): Exception when checking load balance availability: ", e);
				return false;
			}
		}
	}
	
	/**
	 * Determine the currently preferred registrar to be used for sip re-registration
	 */
	public final String getPreferredRegistrar() {
		synchronized(LOCK) {
			if (isLoadBalancingAvailable()) {
				try {
					// Guarded so a stale index yields null rather than an exception.
					return this.registrars[this.currentIndex];
				} catch (Exception e) {
					AppUtils.log(TAG, "getPreferredRegistrar(): Exception when retrieving preferred registrar: ", e);
					return null;
				}
			} else {
				// no such registrar if not in load balancing scenario
				return null;
			}
		}
	}
	
	/**
	 * Switch to the next registrar in the list. The registrar list is
	 * reset once the last registrar from the list has been passed.
	 */
	public final boolean switchToNextRegistrar() {
		synchronized(LOCK) {
			if (isLoadBalancingAvailable()) {
		        // After the last registrar the list is dropped entirely, e.g. with three entries
		        // the third switch returns false and clears them.
		        this.currentIndex++;
		        if (this.currentIndex >= this.registrars.length) {
		            AppUtils.log(TAG, "switchToNextRegistrar(): No more registrars available, resetting list.", LogLevel.DEBUG);
		        	resetRegistrars();
		        } else {
		            AppUtils.log(TAG, "switchToNextRegistrar(): Next registrar selected: " + this.registrars[this.currentIndex], LogLevel.DEBUG);
		            return true;
		        }
			}
			// False means no further registrar is left to try.
			return false;
		}
	}
	
	/**
	 * Reset all registrars to the "default" state, i.e. the state without registrar load balancing
	 * policy applied.
	 */
	public final void resetRegistrars() {
		synchronized(LOCK) {
			try {
				AppUtils.log(TAG, "Resetting registrars...", LogLevel.DEBUG);
		        // Also removes the persisted list so a restart does not restore it.
		        this.registrars = null;
		        this.currentIndex = 0;
		        SharedPreferences settings = SipService.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.remove(KEY_REGISTRARS);
		        editor.commit();
			} catch (Exception e) {
				AppUtils.log(TAG, "resetRegistrars(): Exception occurred: ", e);
			}
		}
	}
}
