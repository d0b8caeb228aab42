/*
 * Enum without constants that only holds the int service states, idle as 0 and busy as 1.
 */
package com.jalreto.mcclient.service;

/**
 * This class holds the service states
 * 
 * 
 */

public enum ServiceStates {
	;

	public final static int STATE_IDLE = 0;
	public final static int STATE_BUSY = 1;
}
