/*
 * Interprets responses to REGISTER requests for one registration state machine. Each response is
 * first re-armed for the next receive, then its server version and server info are recorded on the
 * SipStack, and its status code picks the branch. A 200 extracts expiry and feature headers, may
 * start a forced configuration download, reports success and updates the registrar list. A 401
 * asks for authentication; a 403 or 488 shows a reason phrase once until the next success and
 * reports failure; any other code reports failure. Requests received on the connection are
 * forwarded to the state machine.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.features.AppUtils;
import com.jalreto.features.LogLevel;
import com.jalreto.mcclient.AppSettings;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SipService;
import com.nordemex.nfonclient.gui.R;

import java.io.IOException;

/**
 * Handle the response to a REGISTER request
 */
final class RegisterResponseListener 
        implements com.jalreto.stack.a.a.a.a.c, com.jalreto.stack.a.a.a.a.d {
    
    /**
     * These flags stay true once a reason phrase was actually shown for a 403 or 488, and only a
     * 200 resets them, so repeated failures do not show the same status again.
     */
    private boolean forbiddenReported = false;
    private boolean notAcceptableReported = false;
    
    private static final String TAG = "RegisterResponseListener";
    private static final String USER_AGENT_PREFIX = "ComdasysB2BUA";
    private static final String SECURITY_MISMATCH = "Security Mismatch";
    
    private RegStateMachine target;
    private final SipStack registration;

    /**
     * Creates a new instance of RegisterResponseListener
     * @param n the RegStateMachine for which this listener was created to handle responses
     * @param reg the SipStack that records the server information
     */
    public RegisterResponseListener(RegStateMachine n, SipStack reg) {
        target = n;
        registration = reg;
    }
    
    private void recordServerVersion(com.jalreto.stack.a.a.a.a.b sipClientResponse) {
        // The version is recorded only while the stack still holds -1, so later responses never
        // overwrite it. An unparsable header leaves it at -1, and the next response tries again.
        if (this.registration.getProtocolVersion() == -1) {
            int major = parseServerVersion(sipClientResponse);
            if (major != -1) {
            	registration.setProtocolVersion(major);
            }
        }
    }
    
    /**
     * Reads the number after the JalretoB2BUA prefix in User-Agent, so "JalretoB2BUA 608" gives
     * 608; returns -1 if the header is absent, foreign or unparsable.
     */
    private static int parseServerVersion(com.jalreto.stack.a.a.a.a.b sipClientResponse) {
        int result = -1;
        try {
            String headerValue = sipClientResponse.e("User-Agent");
            if (AppUtils.isEmpty(headerValue)) {
                if (com.jalreto.stack.gov.nist.a.c.a) {
                    AppUtils.getLogger().log(1, "getServerProtocolVersion: no User-Agent header found, aborting...");
                }
            } else {
                if (!headerValue.startsWith(USER_AGENT_PREFIX)) {
                    if (com.jalreto.stack.gov.nist.a.c.a) {
                        AppUtils.getLogger().log(1, "header does not start with JalretoB2BUA, give up");
                    }
                } else {
                    // Takes the digits after the prefix; if extractNumber yields nothing
                    // parseable, parseInt throws and the catch keeps the result at -1.
                    result = Integer.parseInt(AppUtils.extractNumber(headerValue.substring(USER_AGENT_PREFIX.length())));
                }
            }
        } catch (Exception e) {
            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(4, "recordServerProtocolVersion got exception: " + e.toString());
            }
        }
        
        return result;
    }
    
    private static boolean handleReasonPhrase(com.jalreto.stack.a.a.a.a.b sipClientResponse) {
        boolean result = false;
        
        String reasonPhrase = CallManager.getReasonPhrase(sipClientResponse);
        if (AppUtils.isNotEmpty(reasonPhrase)) {
            try {
                // A Security Mismatch reason is matched ignoring case and replaced by the
                // localized resource text; any other phrase is shown as received.
                if(SECURITY_MISMATCH.equalsIgnoreCase(reasonPhrase)) {
                    /* localize this message ... */
                    reasonPhrase = AppUtils.getContext().getResources().getString(R.string.security_mismatch);
                }
                AppUtils.showStatusReason(reasonPhrase);
                // True is returned only when the phrase was shown, so a failed display lets the
                // next 403 or 488 try again.
                result = true;
            } catch (Exception e) {
                if (com.jalreto.stack.gov.nist.a.c.a) {
                    AppUtils.getLogger().log(4, "Exception while parsing register response reason: " + e.toString());
                }
            }
        }
        
        return result;
    }

	/**
	 * @return the StateMachine to which this listener was registered/responds
	 */
	public final RegStateMachine getTarget() {
		synchronized(target) {
			return target;
		}
	}
	
	/**
	 * @param t The StateMachine to which this listener was registered/responds
	 */
	public final void setTarget(RegStateMachine t) {
		synchronized(target) {
			target = t;
		}
	}

	/**
     * Receives response from the provider.
     * @param sipClientResponse incoming response from the provider
     */
    @Override
    public final void a(com.jalreto.stack.a.a.a.a.b sipClientResponse) {
        
        if (com.jalreto.stack.gov.nist.a.c.a) {
            AppUtils.getLogger().log(1, "RegisterResponseListener Received response ");
        }

        // get ready for next response
        try {
            // Arms the connection for the next response before this one is handled; an IOException
            // here is only logged and processing continues.
            sipClientResponse.d();
        } catch (IOException e) {
            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(4, "FmcSipStackHelper.notifyResponse() IOException calling sipClientConnection.receive(0): " + e.toString());
            }
        }

        int responseCode = sipClientResponse.j();
        if (com.jalreto.stack.gov.nist.a.c.a) {
            AppUtils.getLogger().log(0, "Response status code: " + responseCode);
        }
        recordServerVersion(sipClientResponse);
        if (registration != null) {
        	// Server info is recorded for every status code, not just 200.
        	registration.updateServerInfo(sipClientResponse.p());
        }

        if (responseCode == 200) {

            // The configured expiry is the default. The Expires header overrides it, and a
            // positive expires value parsed from the Contact header overrides both. For example,
            // configured 3600, Expires 1800 and Contact expires 600 give 600, while a Contact
            // value that parses to 0 or less keeps 1800.
            int expireTime = AppSettings.getRegistrationExpires();
            String cfwStatus = null;
            String dndStatus = null;
            // An exception in this block skips the remaining header steps but not onRegistered,
            // which then gets the values gathered so far.
            try {
                com.jalreto.stack.gov.nist.siplite.b.m headerExpires =
                        (com.jalreto.stack.gov.nist.siplite.b.m) sipClientResponse.f("Expires");

                if (headerExpires != null) {
                    expireTime = headerExpires.b();
                }
                com.jalreto.stack.gov.nist.siplite.b.g headerContact =
                        (com.jalreto.stack.gov.nist.siplite.b.g) sipClientResponse.f("Contact");

                if (headerContact != null) {
                    // an expiry from the Contact header takes precedence if it is valid
                    int contactExpires = AppUtils.parseExpires(headerContact.toString());
                    if (contactExpires > 0) {
                        expireTime = contactExpires;
                    }
                }
                
                // The CFW and DnD values are kept in the stack's registration headers and also
                // passed to onRegistered. CFW is stored whenever present, DnD only when non-empty.
                cfwStatus = sipClientResponse.e("X-HPMC-CFW-Status");
                if (cfwStatus != null) {
                    registration.registrationHeaders.put("X-HPMC-CFW-Status", cfwStatus);
                }

                dndStatus = sipClientResponse.e("X-Jalreto-DnD-active");
                if (AppUtils.isNotEmpty(dndStatus)) {
                    registration.registrationHeaders.put("X-Jalreto-DnD-active", dndStatus);
                
                }

                String forceDownload = sipClientResponse.e("X-Jalreto-Force-Config-Download");
                // The download starts only for a trimmed yes, ignoring case, and only if no
                // download is already running.
                if (AppUtils.isNotEmpty(forceDownload) && "yes".equalsIgnoreCase(forceDownload.trim())
                	&& !SipService.getInstance().isDownloadInProgress()) {
                	boolean sendAMC4Response = true;
                	if (AppUtils.isAmcEnabled()){
                		AppLog.logError(TAG, "AMC 4; force download. ");
                		String toCall = AppSettings.getConfigUrl();
                		// The AMC 4 response is dropped when AMC is off, when the configured URL
                		// contains cc.cgi, or when the recorded server version is below 608, which
                		// includes -1 while none is known.
                		if (!AppUtils.isEmpty(toCall) && (!AppUtils.isNotEmpty(toCall) || toCall.contains("cc.cgi"))
                				|| registration.getProtocolVersion() < 608){
                			sendAMC4Response = false;
                		}
                	} else {
                		sendAMC4Response = false;
                	}
                	try {
                		AppLog.logError(TAG, "start force download. "+sendAMC4Response);
        				// MCClient's instance is used as the context when it exists, otherwise the
        				// application context. A download failure is logged and does not stop the
        				// rest of the registration handling.
        				AppUtils.downloadConfiguration(MCClient.getInstance() == null ? AppUtils.getContext() : MCClient.getInstance(), false, sendAMC4Response);
        			} catch (Exception e) {
        				AppUtils.log(TAG, "failed to download the ota file:", e);
        			}
                }
                
            } catch (Exception e) {
                if (com.jalreto.stack.gov.nist.a.c.a) {
                    AppUtils.getLogger().log(4, "Could not find expire time from registration response");
                }
            }

            // we need to reset the 403 and 488 reporting as soon as we have performed successful
            // registration in order not to miss any other 403 or 488 that may happen later on
            forbiddenReported = false;
            notAcceptableReported = false;
            
            // onRegistered runs before the registrar header is processed, so any re-registration
            // started below comes after the success report.
            getTarget().onRegistered(expireTime, cfwStatus, dndStatus);
            
            // probe for adjusted registrar preference
            try {
                String headerRegistrars = sipClientResponse.e("X-Jalreto-Registrar");
                if (AppUtils.isNotEmpty(headerRegistrars)) {
                    String oldRegistrar = AppSettings.getRegistrar();
                    // The registrar setting is read before and after updateRegistrars. Only a
                    // non-empty value that differs from the old one, ignoring case, triggers a
                    // re-registration, so an unchanged list causes none.
                    RegistrarManager.getInstance().updateRegistrars(headerRegistrars);
                    String newRegistrar = AppSettings.getRegistrar();
                    if (AppUtils.isNotEmpty(newRegistrar) && !newRegistrar.equalsIgnoreCase(oldRegistrar)) {
                        // switch to the registrar selected by the server
                        AppUtils.log(TAG, "Worker-boss-scenario available?: " + RegistrarManager.getInstance().isLoadBalancingAvailable(), LogLevel.INFO);
                        AppUtils.log(TAG, "Registrars updated, now using " + newRegistrar + ", re-registering to that one now...", LogLevel.INFO);
                        SipService.getInstance().reRegister();
                    }
                }
            } catch (Exception ex) {
            	AppUtils.log(TAG, "Exception occured when to extract registrar list from OK response: ", ex);
            }
            
        } else if (responseCode == 401) {

            // The stack is told of the challenge before the state machine starts the authenticated
            // second attempt.
            if (registration != null) {
            	registration.onUnauthorized();
            }

            // notify second phase of registration to be done
            getTarget().onAuthenticationRequired();

        } else if (responseCode == 403) {

            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(2, "notifyResponse() - FORBIDDEN");
            }
            
    		if (!forbiddenReported) {
    			// provide a status reason only once per login attempt
    			forbiddenReported = handleReasonPhrase(sipClientResponse);
    		}
    		// Failure is reported on every 403, even when the reason phrase is suppressed.
    		getTarget().onFailureResponse(responseCode);

        } else if (responseCode == 488) {
            if (com.jalreto.stack.gov.nist.a.c.a) {
                AppUtils.getLogger().log(2, "notifyResponse() - NOT ACCEPTABLE HERE");
            }
            
    		if (!notAcceptableReported) {
    			// provide a status reason only once per login attempt
    			notAcceptableReported = handleReasonPhrase(sipClientResponse);
    		}
    		getTarget().onFailureResponse(responseCode);
            
        } else {
            // Any other status, for example 408 or 500, is reported to the state machine as a
            // failure code.
            getTarget().onFailureResponse(responseCode);
        }


    }
    
    /**
     * Receive a request from the provider
     * @param atb incoming request from the provider
     */
    @Override
    public final void a(com.jalreto.stack.gov.nist.siplite.aa atb) {
        // Only the fact that a request arrived is forwarded; its content is not used here.
        getTarget().onRequestReceived();
    }
	
	
}
