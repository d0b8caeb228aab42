/*
 * Keeps one shared checker object, created on first use, and hands each check to a HotspotChecker
 * thread so the caller is not blocked. Results go back through the listener passed to check, and
 * that thread writes protectedHotspot on this shared instance.
 */
package com.jalreto.mcclient.sip;

public final class HotspotAuthenticationChecker {
    
	private static final String TAG = "HotspotAuthenticationChecker";
	
    private static final String ANSWER_URL = "http://answer.example";
    
    private static final String EXPECTED_PAGE = 
        "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"\n" + 
        "       \"http://www.w3.org/TR/html4/loose.dtd\">\n" + 
        "<html>\n" + 
        "<head>\n" + 
        "<title>42</title>\n" + 
        "</head>\n" + 
        "<body>\n" + 
        "42\n" + 
        "</body>\n" + 
        "</html>\n\n";
        
    private static final int BUFFER_SIZE = 512;
    
    
    private static HotspotAuthenticationChecker instance = null;
    
    // Used by thread HotspotChecker
    boolean protectedHotspot = false;
    
    private HotspotAuthenticationChecker() {
    }

    
    /**
     * Synchronized so that two threads calling this for the first time cannot each create their
     * own instance.
     */
    public static synchronized HotspotAuthenticationChecker getInstance() {
        
        if (instance == null) {
            instance = new HotspotAuthenticationChecker();
        }
        return instance;
    }
    
    
    public final void check(final HotspotCheckListener listener) {

    	new HotspotChecker(this, listener).start();
    }
    
}
