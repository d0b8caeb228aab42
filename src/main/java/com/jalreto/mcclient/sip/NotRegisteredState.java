/*
 * Handles registration events after registration has lapsed, steering the machine back into
 * registration. onStartReg takes a wake lock, resets the retry counter and forwards the start to
 * unregisteredState. Network loss or change, a retry or a lost server connection mark the current
 * state unauthorized, stamp lastRegisterTime, clear needsRegister and transition to registration.
 * The WiFi and GPRS start requests may also reconnect first. Other events are only logged.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.features.AppUtils;
import com.jalreto.mcclient.service.WakeLockManager;
import com.jalreto.stack.gov.nist.debug.DebugFlags;
import com.jalreto.stack.gov.nist.siplite.SipParameters;

class NotRegisteredState implements RegistrationState {

    /** Starts a new registration from the unregistered state.
     */
    @Override
    public final void onStartReg(RegStateMachine regStateMachine) {
        // Acquires a CPU wake lock with a timeout before the registration work begins.
        WakeLockManager.getInstance().acquireCpuWithTimeout2();

        //clear retry counter
        regStateMachine.retryCount = 0;
        //register from here
        regStateMachine.transitionTo(regStateMachine.unregisteredState);
        // Forwards the same start event to the state just entered, which then handles the start
        // itself.
        regStateMachine.state.onStartReg(regStateMachine);
    }

    /** There possibly was an error during registration; ignored in this state.
     */
    @Override
    public final void onRegError(RegStateMachine regStateMachine, int statusCode) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(0, getClass().getName() + " ignoring onRegError()");
        }
    }

    @Override
    public final void onConnect2Proxy(RegStateMachine regStateMachine,
                                 SipParameters params) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(0, getClass().getName() + " ignoring onConnect2Proxy()");
        }
    }

    @Override
    public final void onStartUnreg(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(0, getClass().getName() + " ignoring onStartUnreg()");
        }
    }

    @Override
    public final void onRegOK(RegStateMachine regStateMachine, int newSequenceNum) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(0, getClass().getName() + " ignoring onRegOK()");
        }
    }

    @Override
    public final void onRegUnauthorized(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(0, getClass().getName() + " ignoring onRegUnauthorized()");
        }
    }

    @Override
    public final void onRegTimeout(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(0, getClass().getName() + " ignoring onRegTimeout()");
        }
    }

    @Override
    public void onRegExpire(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(0, getClass().getName() + " onRegExpire(): start new Reg");
        }
    }

    @Override
    public final void onConnected2Proxy(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(0, getClass().getName() + " ignoring onConnected2Proxy()");
        }
    }

    @Override
    public final void onConnection2ProxyFailed(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(0, getClass().getName() + " ignoring onConnection2ProxyFailed()");
        }
    }


    /** Goes back to registration if the current connection uses WiFi.
     */
    @Override
    public final void onWlanDisconnected(RegStateMachine regStateMachine) {
        // Reads sipParams without a null check, so it must already have been set by an earlier
        // connect. Only a WiFi connection reacts; GPRS connections ignore this event.
        if (regStateMachine.sipParams.isWifi()) {
            // onRegUnauthorized runs on the current state before the transition. Then
            // lastRegisterTime is set to now and needsRegister is cleared. The same steps recur in
            // onNetworkChanged, retryRegistration and onConnectionToServerLost.
            regStateMachine.state.onRegUnauthorized(regStateMachine);
            regStateMachine.lastRegisterTime = AppSettings.getCurrentTime();
            regStateMachine.needsRegister = false;
            regStateMachine.transitionTo(regStateMachine.registration);
        }
    }

    /** Connects and registers again with the WiFi parameters if the dual
     * mode settings are valid.
     */
    @Override
    public final void startWifiRegistration(RegStateMachine regStateMachine) {
        AppSettings.loadNetworkSettings();
        // Logs and stops when the mode is none of GprsOff, WifiOnly, GprsNormal or GprsMinimal;
        // this is the negated form of the test in NotConnectedState.
        if (!AppSettings.isGprsOff()
                && (!AppSettings.isWifiOnly())
                && !AppSettings.isGprsNormal()
                && !AppSettings.isGprsMinimal()) {
            if (DebugFlags.DEBUG) {
                AppUtils.getLogger().log(
                        3,
                        "FmcSettings dual mode net settings did not match one of the expected values");
            }
        } else {
            // An existing WiFi connection is reconnected first. In every valid mode the machine
            // then moves to registration and connects with wifiParams.
            if (ConnectionStatus.isWifi()) {
                if (DebugFlags.DEBUG) {
                    AppUtils.getLogger().log(
                            0,
                            "already connected via wifi, trying to register again with the same connection params");
                }
                regStateMachine.reconnect();
            }
            regStateMachine.state.onRegUnauthorized(regStateMachine);
            // The transition comes before connectAndRegister, so the machine is already in
            // registration when the connect starts.
            regStateMachine.transitionTo(regStateMachine.registration);

            if (DebugFlags.DEBUG) {
                AppUtils.getLogger().log(
                        1,
                        "Calling connect and rgstr w/ wifi only params");
            }
            RegStateMachine.connectAndRegister(regStateMachine, SipParameters.wifiParams());
        }
    }

    /** Goes back to registration over GPRS if GPRS is not switched off.
     */
    @Override
    public final void onNetworkChanged(RegStateMachine regStateMachine) {
        // Only a GPRS connection reacts, and only while GPRS is not switched off. gprsRetryCount
        // is also reset here, which the other paths back to registration leave alone.
        if (!AppSettings.isGprsOff()) {
            if (regStateMachine.sipParams.isGprs()) {
                regStateMachine.state.onRegUnauthorized(regStateMachine);
                regStateMachine.lastRegisterTime = AppSettings.getCurrentTime();
                regStateMachine.needsRegister = false;
                regStateMachine.gprsRetryCount = 0;
                regStateMachine.transitionTo(regStateMachine.registration);
            }
        }
    }


    /** Goes back to registration if the current connection uses GPRS.
     */
    @Override
    public final void retryRegistration(RegStateMachine regStateMachine) {
        // Any exception, for example from an unset sipParams, is caught and logged rather than
        // passed on to the caller.
        try {
            if (regStateMachine.sipParams.isGprs()) {
                regStateMachine.state.onRegUnauthorized(regStateMachine);
                regStateMachine.lastRegisterTime = AppSettings.getCurrentTime();
                regStateMachine.needsRegister = false;
                regStateMachine.transitionTo(regStateMachine.registration);
            }
        } catch (Exception e) {
            AppUtils.log("FmcRegistrationStateMachine", e);
        }
    }


    /**This is called by the user event receiver, if currently not registered
     */
    @Override
    public final void startGprsRegistration(RegStateMachine regStateMachine) {
        // Tested against the settings as last loaded, before loadNetworkSettings refreshes them.
        // WifiOnly or GprsNormal then reconnect; unlike NotConnectedState, there is no cellular
        // check here.
        if (!AppSettings.isGprsOff()
                && !AppSettings.isGprsMinimal()) {
            AppSettings.loadNetworkSettings();
            if ((AppSettings.isWifiOnly()) || (AppSettings.isGprsNormal())) {
                regStateMachine.reconnect();
            } else {
                if (DebugFlags.DEBUG) {
                    AppUtils.getLogger().log(
                            3,
                            "FmcSettings dual mode net settings did not match one of the expected values");
                }
            }
        }
    }

    /** The connection to the server was lost; goes back to registration.
     */
    @Override
    public final void onConnectionToServerLost(RegStateMachine regStateMachine) {
        // Unlike the other paths, no connection type is checked: any lost server connection
        // returns the machine to registration.
        regStateMachine.state.onRegUnauthorized(regStateMachine);
        regStateMachine.lastRegisterTime = AppSettings.getCurrentTime();
        regStateMachine.needsRegister = false;
        regStateMachine.transitionTo(regStateMachine.registration);
    }

    /** Provide a string to identify the state for debug purposes.
     */
    @Override
    public String toString() {
        return "Not Registered";
    }
}
