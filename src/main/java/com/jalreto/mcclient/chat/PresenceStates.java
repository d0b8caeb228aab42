/*
 * Turns a raw presence value into the 1 to 5 state numbering that PresenceIcons.getIcon uses, and
 * turns such a state into a display name from a string-array resource. Each method picks one of
 * three modes from AppUtils flags: three states, two states, or the full five. getStateName
 * indexes by the mapped numbering, so its switch cases match what mapState returns in each mode.
 */
package com.jalreto.mcclient.chat;

import android.content.Context;

import com.jalreto.features.AppUtils;
import com.nordemex.nfonclient.gui.R;

/**
 * Maps presence states and resolves their display names.
 */
public final class PresenceStates {

    /**
     * Example: in two-state mode raw 0 becomes 1 and everything else becomes 3, so only raw 0
     * reads as online. In the five-state branch raw 3 becomes 4 and raw 7 becomes 5.
     */
    public static int mapState(int state) {
        if (AppUtils.hasThreePresenceStates()) {
            switch (state) {
                case 0:
                    return 1;
    
                case 1:
                    return 2;
    
                case 2:
                    return 3;
    
                // Raw values from 3 up, and negatives, fall to 3 here, the same result as raw 2.
                default:
                    return 3;
            }
        } else if (AppUtils.hasTwoPresenceStates()) {
        	
        	switch (state) {
        		case 0:
        			return 1;
        			
        		case 1:
        			return 3;
        			
        		default:
        			return 3;
        	}        	
        } else {
            switch (state) {
                case 0:
                    return 1;
    
                case 1:
                    return 2;
    
                case 2:
                    return 3;
    
                case 3:
                    return 4;
    
                default:
                    return 5;
            }
        }
    }

    /**
     * Returns an empty string when context is null or when the array lookup throws; the exception
     * is swallowed, so a missing resource yields no name instead of an error.
     */
    public static String getStateName(Context context, int state) {
        String rv = "";
        
        if (context != null) {
        	String strBuff[] = null;
        	
        	// The chosen array must hold at least as many entries as the matching branch below
        	// reads: three entries for the three-state mode, two for the two-state mode, five for
        	// the five-state mode.
        	try { strBuff = AppUtils.hasTwoPresenceStates() 
			    		? context.getResources().getStringArray(R.array.presence_telecom_italia_states)
				    	: context.getResources().getStringArray(AppUtils.hasThreePresenceStates() 
			                    ? R.array.presence_amc_states : R.array.presence_states);
        	} catch (Exception e) {}
	        
	        if (strBuff != null) {
	            if (AppUtils.hasThreePresenceStates()) {
	                switch (state) {
	                    case 1:
	                        rv = strBuff[0];
	                        break;
	    
	                    case 2:
	                        rv = strBuff[1];
	                        break;
	    
	                    // State 3 and any unmatched value, including 0, take the third entry.
	                    default:
	                        rv = strBuff[2];
	                        break;
	                }
	            } else if (AppUtils.hasTwoPresenceStates()) {
	            	switch (state) {					
		        		case 1:
		        			rv = strBuff[0];
		        			break;
		        			
		        		default:
		        			rv = strBuff[1];
		        			break;
		        	}
	            } else {
	                switch (state) {
	                    case 1:
	                        rv = strBuff[0];
	                        break;
	    
	                    case 2:
	                        rv = strBuff[1];
	                        break;
	    
	                    case 3:
	                        rv = strBuff[2];
	                        break;
	    
	                    case 4:
	                        rv = strBuff[3];
	                        break;
	    
	                    // State 5 and any value outside 1 to 4 take the fifth entry, e.g. state 0
	                    // passed without mapping.
	                    default:
	                        rv = strBuff[4];
	                        break;
	                }
	            }
	        }
        }
        
        return rv;
    }
}
