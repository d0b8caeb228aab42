package com.jalreto.mcclient.sip;

import com.jalreto.call.prefs.DndStatus;
import com.jalreto.call.prefs.Forwardings;
import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.a.a.a.a.b;
import com.jalreto.stack.a.a.a.a.m;
import com.jalreto.stack.gov.nist.a.c;
import com.jalreto.stack.gov.nist.siplite.b.p;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SIP helper methods for registration state, call state and RTP restarts.
 */
public final class CallManager {

	protected static final String TAG = "FmcSipUtil";


    /**
     * Restart rtp with the given parameters.
     */
    public static void restartRtpWithParams(String direction, String peerIp, int peerPort, int peerRate, boolean tcpTunneling){
        // The peerRate argument is passed into the task's ptime slot, so it must already be a
        // packet time in milliseconds.
        new RtpRestartWithParamsTask(peerRate, tcpTunneling, peerIp, peerPort, direction).start();
    }
    
    
    /**
     * Restart the RTP player
     * @param delayInMillis Milliseconds to wait between stopping and starting.
     */
    private static void restartRtp(int delayInMillis){
        new RtpRestartTask(delayInMillis).start();
    }

    
    /**
     * Check whether the proposed ptime is acceptable for the current codec.
     * @param newPtime the ptime proposed for use
     * @return true if the ptime is acceptable
     */
     public static boolean isValidPtime(int newPtime){
    	// Accepted range is 20 to 120 ms inclusive. iLBC then takes only 30, and G.711 takes only
    	// multiples of 20, so 40 passes and 50 fails. Other codecs accept any value in range.
    	if(newPtime < 20){
            if(c.a)AppUtils.getLogger().log(1, newPtime + " < 20, not acceptable");
    	    return false;
    	    }
    	else if (newPtime > 120){
            if(c.a)AppUtils.getLogger().log(1, newPtime + " > 120, not acceptable");
    	    return false;
    	    }
    	else if (AppSettings.isIlbcCodec()){
    		if (newPtime != 30){
                if(c.a)AppUtils.getLogger().log(1, newPtime + " not 30, not acceptable for iLBC codec");
        	    return false;
    		    }
    	    }
    	else if (AppSettings.isG711Codec()){
    		if (newPtime % 20 != 0){
                if(c.a)AppUtils.getLogger().log(1, newPtime + " not a multiple of 20, not acceptable for G.711 codec");
        	    return false;
    		    }
    	    }
    	return true;
	    }

	/** Stop rtp asynchronously. */
	private static void stopRtpAsync(){
		new RtpStopTask().start();
	}
    
    // Used by acquirePlaybackRestart() and releasePlaybackRestart() only
    private static boolean playbackRestarting = false;
    private static final Object playbackLock = new Object();
     
    
    /**
     * Acquire a permit to restart playback through restartPlayback(). Once acquired,
     * the permit will be automatically released by the thread that does the restart.
     */
    static boolean acquirePlaybackRestart() {
        // This is a non-blocking try-lock. A second caller gets false straight away instead of
        // waiting, so only one playback restart runs at a time.
        boolean restartAcquired = false;
        synchronized (playbackLock) {
            if (!playbackRestarting) {
                playbackRestarting = true;
                restartAcquired = true;
            }
        }
        return restartAcquired;
    }

    /**
     * Release a permit to restart playback. Called automatically by the asynchronous
     * playback restart task.
     */
    static synchronized void releasePlaybackRestart() {
        synchronized (playbackLock) {
            playbackRestarting = false;
        }
    }

    /**
     * Restart RTP playback.
     * @param ms Milliseconds to wait between stopping and starting.
     */
    private static void restartPlayback(int ms){
        new PlaybackRestartTask(ms).start();
    }
    
    // Used by acquireRestart(), releaseRestart() and the rtp restart tasks
    static boolean restartInProgress = false;
    
    // Used by releaseRestart(), acquireRestart()
    static final Object restartLock = new Object();
     
    
    /**
     * Acquire a permit to restart the players through restartRtp(). Once acquired,
     * the permit will be automatically released by the thread that does the restart.
     */
    static boolean acquireRestart() {
        // A caller that gets false must not restart. The task that got the permit clears the flag
        // when it finishes or fails.
        boolean restartAcquired = false;
        synchronized (restartLock) {
            if (!restartInProgress) {
                restartInProgress = true;
                restartAcquired = true;
            }
        }
        return restartAcquired;
    }
    
    /**
     * Release a permit to restart the players.
     */
    private static void releaseRestart() {
        synchronized (restartLock) {
            restartInProgress = false;
        }
    }

    /**
     * Wifi signal strength check; currently always reports false.
     */    
    public static boolean isWifiStrongEnough(){
    	return false;
        }

    /**
     * @return true if registration should be attempted
     */    
    public static boolean isRegistrable(){
        return AppSettings.isRegistrationEnabled();
	    }

    
    /**
     * Check if registered.
     * @return true if registered
     */    
    public static boolean isRegistered(){
        // getInstance may throw IllegalStateException here. The other checks in this class call it
        // without a guard.
        SipService service = null;
        try{
        	service = SipService.getInstance();
            }
        catch(IllegalStateException e){
            // service not available, treated as not registered
            }
        return service != null &&
               service.registration != null &&
               service.registration.getStateName().equals("Registered");
	    }

    /**
     * Check if registered or currently registering.
     * @return true if registered or currently registering
     */    
    public static boolean isRegisteredOrRegistering(){
    	boolean status = false;
				
        // A failed registration that is still reconnecting counts as registering. So do "Not
        // Registered" and "Registering" states.
        if(SipService.getInstance().registration != null)
        {
        	String registering = SipService.getInstance().registration.getStateName();

	        if("Registered".equals(registering))
	        {
	        	status = true;
	        }
			else if((SipService.getInstance().registration.reconnecting && "Registration Failed".equals(registering))
		    	    || "Not Registered".equals(registering) || "Registering".equals(registering))
			{
				status = true;
			}
		}

        return status;
    }
    
    /**
     * Reset hook; currently has nothing to do.
     */
    public static void reset(){
    }
    
    /** 
     * Build an array of name and number from a SIP response.
     * Contains the name and number of the target of a call-forwarding service.
     * @param resp SIP response used to build array name and number.
     * @return Array of length 2 containing the name (0) and number (1) retrieved
     * from a SIP response indicating a call-forwarding service.
     */    
    public static String[] parseDiversion(m resp){
		String havitDiversionInfoHeader = resp.d("Diversion");
        if(c.a)AppUtils.getLogger().log(0, "diversion header: [" + havitDiversionInfoHeader + "]");
        if(AppUtils.isNullOrEmpty(havitDiversionInfoHeader)){
            if(c.a)AppUtils.getLogger().log(0, "Util.nullOrEmpty(diversionHeader)");
            return null;
            }
        else{
            return parseDiversionInfo(havitDiversionInfoHeader);
        	}
		}
    
	/**
	 * Returns {name, number}, or null when no "<sip:user@" URI is present. The number is only word
	 * characters and '+', so a URI without '@' does not match.
	 */
	private static String[] parseDiversionInfo(String havitDiversionInfoHeader){
		String diversionInfo[] = null;
		try{
            // try to extract the Diversion number and name from the diversion header value
            Pattern pattern = Pattern.compile("<sip:([\\w\\+]*)@");
            Matcher matcher = pattern.matcher(havitDiversionInfoHeader);
            boolean matched = matcher.find();
            if(c.a)AppUtils.getLogger().log(0, "getDiversionInfo matched: " + matched);
            if(matched){
                String diversionNumber = matcher.group(1);
                if (AppUtils.isNotEmpty(diversionNumber)) {
                    diversionNumber = diversionNumber.trim();
                }
                if(c.a)AppUtils.getLogger().log(0, "diversionNumber: [" + diversionNumber + "]");
                // first try to get the display name of who it was from in the header, this
                // will be at the begining inside quotes
                String diversionName = null;
                // The display name is read only when the header begins with a quote. The end quote
                // must be beyond index 2, so a name of one character, e.g. "\"A\"", is ignored.
                if (havitDiversionInfoHeader.startsWith("\"")) {
                    int endQuoteIndex = havitDiversionInfoHeader.indexOf("\"", 1);
                    if (endQuoteIndex > 2) {
                        diversionName = havitDiversionInfoHeader.substring(1, endQuoteIndex);
                    }
                }    

                // if the display name was not specified look up a name for the number
                if(AppUtils.isNullOrEmpty(diversionName)){
                    diversionName = AppUtils.lookupName(diversionNumber);
                    }
                else{
                    diversionName = diversionName.trim();
                    }
                if(c.a)AppUtils.getLogger().log(0, "diversionName: " + diversionName);
                diversionInfo = new String[]{diversionName, diversionNumber};
                }
            else{
                if(c.a)AppUtils.getLogger().log(0, "matched == false"); 
                }
            }
        catch(RuntimeException e){
            if(c.a)AppUtils.getLogger().log(4, "Exception trying to get diversion header:" + e.toString());
        	}
		return diversionInfo;
        }
    
    
    /**
     * Send SIP ACK response
     * @param resp SIP response message
     */    
    public static void sendAck(final b resp){
        try{
            resp.a();
            resp.e();
            resp.o();
            }
		catch(Exception e){
            if(c.a)AppUtils.getLogger().log(4, "Exception trying to send ACK: " + e.toString());
        	}
	    }  
	
    public static void updateForwarding(String forwardingString){
        if(Forwardings.updateFromString(forwardingString)){
            AppLog.logError("FmcSipUtil", "Forwarding status received: '" + forwardingString + "' - saving new features");
        	AppUtils.saveFeatures();
        }
    }
    
    
    /**
     * Update the DnD status. If status changed notify of the change.   
     * @param configBody e.g. "dndstatus=true"
     */
    public static void updateDnd(String configBody){
    	// Active state is set from the raw body before updateFromString runs. Features are saved
    	// only when updateFromString reports a change.
    	DndStatus.setActive(AppUtils.parseBoolean(configBody));
        if(DndStatus.updateFromString(configBody)){
            AppLog.logError("FmcSipUtil", "DnD status received: '" + configBody + "' - saving new features");
            AppUtils.saveDndFeatures();
        }
    }
    
    
    
    /**
     * Extract the reason from a SIP response.
     * @param resp SIP response to extract reason from. May be null.
     */    
    public static String getReasonPhrase(final b resp){
        String retval = null;
        if(resp != null){
            try{
                p h = resp.f("Reason");
                if(h != null){
                    String reasonString = h.c().toString();
                    if(AppUtils.isNotEmpty(reasonString)){
                        
                        // The reason is the text inside text="...". If the closing quote is
                        // missing, substring throws, the catch below handles it, and null is
                        // returned.
                        final String start = "text=\"";
                        final int startIndex = reasonString.indexOf(start);
                        if(startIndex != -1){
                            final int posn = startIndex + start.length();
                            final int posn2 = reasonString.indexOf('"', posn);
                            retval = reasonString.substring(posn, posn2);
                            }
                        }
                    }
                }
            catch(Exception ex){
                if(c.a)AppUtils.getLogger().log(4, "extractReasonFromResponse(): Exception while parsing response reason: " + ex.toString());
                }
            }
        return retval;
        }
    
    /**
     * See if it is okay to register. 
     * Check current network conditions with users preferences.
     * @return true if registration is correctly configured to be permitted
     */
    public static boolean canDoRegister() {
        AppUtils.log(TAG, "canDoRegister(): check conditions: isWifiStrongEnough: " + ConnectionStatus.isAvailable() + ", " +
                "isRoaming: " + ConnectionStatus.isRoaming(), LogLevel.INFO);
    	    	
    	// a network type of 0 means there is no wifi
    	if(ConnectionStatus.getNetworkType() == 0 && (AppSettings.isGprsOff() || AppSettings.isGprsMinimal())){
        	AppUtils.log(TAG, "canDoRegister(): registration currently not possible: no wifi, and cellular preferences set to GPRS_OFF or GPRS_MINIMAL", LogLevel.DEBUG);
    	}
    	else if(AppSettings.isLocalNetworkOnly() && ConnectionStatus.getNetworkType() == 0 && ConnectionStatus.isRoaming()){
        	AppUtils.log(TAG, "canDoRegister(): registration currently not possible: no wifi, cellular preferences set to local network, but phone is in roaming state", LogLevel.DEBUG);
    	}
    	else{
            return true;
    	}
    	return false;
    }
    
    public static boolean isCallInProgress() {
        return AppSettings.isVoipEnabled() && SipService.getInstance().callStateMachine != null &&
        	   SipService.getInstance().callStateMachine.getStateName().equals("Call In Progress");
    }
    
    public static boolean isCallActive() {
        
    	if (AppSettings.isVoipEnabled() && SipService.getInstance().callStateMachine != null) {
    		if (SipService.getInstance().callStateMachine.getStateName().equals("Call In Progress")) {
    			return true;
    		} else if (SipService.getInstance().callStateMachine.getStateName().equals("Dialing")) {
    			return true;
    		} else {
    			return false;
    		}
    	} else {
    		return false;
    	}
    }
    
    public static boolean isCallActiveOrIncoming() {
        
    	// Unlike isCallActive, this does not check whether VoIP is enabled.
    	if (SipService.getInstance().callStateMachine != null) {
    		if (SipService.getInstance().callStateMachine.getStateName().equals("Call In Progress")) {
    			return true;
    		} else if (SipService.getInstance().callStateMachine.getStateName().equals("Dialing")) {
    			return true;
    		} else if (SipService.getInstance().callStateMachine.getStateName().equals("Incoming Call")) {
    			return true;
    		} else {
    			return false;
    		}
    	} else {
    		return false;
    	}
    }

    private static boolean isRegistrationFailed() {
        
    	return (SipService.getInstance().registration != null && 
    			SipService.getInstance().registration.getStateName().equals("Registration Failed"));
    }
    
    
    private static boolean isRetryingRegistration() {
        
    	// Registered or registering, but with a retry under way. isReadyForCall is the opposite
    	// case.
    	return (SipService.getInstance() != null &&
    			SipService.getInstance().registration != null &&
    			isRegisteredOrRegistering() &&
    			SipService.getInstance().registration.isRetrying()); 
    }

    
    // Check if a call is in progress, call retry is enabled and 3G (not wifi) is in use
    private static boolean canRetryCall() {
    	
    	return (isCallInProgress() && 
    			AppSettings.isCallRetryEnabled() &&
    			ConnectionStatus.is3G() &&
    			!ConnectionStatus.isWifi());
    }
    
    
    public static boolean isReadyForCall() {
    	return (SipService.getInstance() != null &&
        		SipService.getInstance().registration != null &&
        		isRegisteredOrRegistering() && 
        		!SipService.getInstance().registration.isRetrying());
    }
	

    /**
     * Logs the registrar the client is registered with.
     * @param registrarName the registrar as host:port
     */
    public static void setRegistrar(String registrarName){
        AppLog.logInfo(TAG, "Registered with " + registrarName);
    }

    /**
     * Takes a new registrar list from the server.
     * @param registrarList space-separated list of registrars
     */
    public static void updateRegistrar(String registrarList){
        RegistrarManager.getInstance().updateRegistrars(registrarList);
    }

    /**
     * Tells the service's listeners whether a call is in progress after a call event.
     */
    public static void update(){
        final boolean active = !CallStateMachine.STATE_IDLE.equals(SipService.getInstance().callStateMachine.getStateName());
        SipService.localListeners.onStateChanged(active);
        SipService.remoteListeners.onStateChanged(active);
    }

    /**
     * The server accepted the HOLD: the call is on hold once the 200 OK is acknowledged.
     * @param resp the 200 OK to the HOLD re-INVITE
     */
    public static void holdAccepted(final b resp){
        sendAck(resp);
        SipService.callOnHold = true;
    }

    /**
     * @return true when a network is up again after a loss
     */
    public static boolean isConnectionRestored() {
        return ConnectionStatus.isWifi() || ConnectionStatus.isCellular();
    }

    /**
     * @return true while a native GSM call rings or is off hook
     */
    public static boolean isGsmActive() {
        final android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager)
                SipService.getContext().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        return phone != null && phone.getCallState() != android.telephony.TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Places a call to the number over SIP.
     */
    public static void placeCall(final String number) {
        SipService.getInstance().dial(number);
    }

    /**
     * Answers the incoming SIP call.
     */
    public static void answerIncomingCall() {
        SipService.getInstance().answerCall();
    }

    /**
     * Ends the SIP call.
     */
    public static void hangUpCall() {
        SipService.getInstance().endCall();
    }

    /**
     * Same as isCallActive.
     */
    public boolean hasActiveCall() {
        return isCallActive();
    }

    /**
     * Dials a feature code on a line (-1: the line of the call in progress). While a second call
     * waits, the "Toggle" feature's code takes it and the code **50 refuses it; otherwise a code
     * dialled during a call goes to the server as DTMF, and without a call it is called.
     */
    public void dial(final String dialString, final int lineId) {
        SipService.getInstance().dialOnLine(dialString, lineId);
    }
}
