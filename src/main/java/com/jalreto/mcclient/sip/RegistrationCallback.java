package com.jalreto.mcclient.sip;

/**
 * Notifies the application about the status of SIP (de-)registration with
 * its server.
 */
public interface RegistrationCallback
    extends com.jalreto.stack.a.a.a.a.c, com.jalreto.stack.a.a.a.a.d {
    
    /**
     * Constant value for the UNREGISTERED state.
     */
    public final static int STATE_UNREGISTERED = 0;

    /**
     * Constant value for the REGISTERED state.
     */
    public final static int STATE_REGISTERED = 1;

    /**
     * Called with the status code of a registration state.
     * @param statusCode integer value holding a SIP status code, or the value -1.
     */
    public void onStatusCode(int statusCode);
    
    /**
     * Called when the name of the registrar in use changes.
     * @param registrar the name of the registrar
     */
    public void onRegistrarChanged(String registrar);

}
