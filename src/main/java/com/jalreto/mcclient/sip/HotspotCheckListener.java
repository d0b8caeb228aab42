package com.jalreto.mcclient.sip;

/**
 * Interface to retrieve possible outcomes of checking for
 * protected hotspots.
 */
public interface HotspotCheckListener {
	
	/**
	 * Called by HotspotChecker thread when results are available.
	 * @param protectedHotspot Denotes whether a protected hotspot
	 * has been detected.
	 */
    void onHotspotCheckResult(boolean protectedHotspot);
}
