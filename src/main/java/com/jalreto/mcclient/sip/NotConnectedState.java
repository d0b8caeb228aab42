/*
 * Handles registration events while no proxy connection exists, as one state object that
 * RegStateMachine calls into. Start requests reload the dual mode network setting and check
 * coverage, then pick WiFi or GPRS parameters and hand them to RegStateMachine.connectAndRegister.
 * onConnect2Proxy stores those parameters on the machine and moves it to its connecting state. The
 * mode must be GprsOff, WifiOnly, GprsNormal or GprsMinimal; any other value only logs an error.
 * The remaining events are only logged or do nothing.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.AppSettings;
import com.jalreto.features.AppUtils;
import com.jalreto.stack.gov.nist.debug.DebugFlags;
import com.jalreto.stack.gov.nist.siplite.SipParameters;

/**
 * Holds no fields, so everything it changes lives on the RegStateMachine passed into each call.
 */
final class NotConnectedState implements RegistrationState {

    /** Registration is not active: checks the network settings and the
     * coverage and connects over WLAN or GPRS where allowed.
     */
    @Override
    public final void onStartReg(RegStateMachine regStateMachine) {
        // Reloads the settings first so that the mode tests below see current values.
        AppSettings.loadNetworkSettings();

        // Any of the four known modes passes. WiFi is then preferred whenever it is available,
        // whatever the mode, so even GprsOff registers over WLAN.
        if (AppSettings.isGprsOff()
                || AppSettings.isWifiOnly()
                || AppSettings.isGprsNormal()
                || AppSettings.isGprsMinimal()) {
            if (AppUtils.isWifiAvailable()) {
                // Clears a leftover registering flag before the WiFi attempt; this method only
                // ever resets the flag, never sets it.
                if (regStateMachine.isRegistering()) {
                    regStateMachine.setRegistering(false);
                }
                if (DebugFlags.DEBUG) {
                    AppUtils.getLogger().log(
                            1,
                            "Calling connect and rgstr w/ wifi only params");
                }
                RegStateMachine.connectAndRegister(regStateMachine, SipParameters.wifiParams());
            } else if (AppUtils.isGprsAvailable()) {
                // Without WiFi, GprsOff and GprsMinimal both stop here without connecting, and the
                // machine stays in this state.
                if (AppSettings.isGprsOff()) {
                    if (DebugFlags.DEBUG) {
                        AppUtils.getLogger().log(
                                0,
                                "GPRS off and no wifi detected, not registering");
                    }
                } else if (AppSettings.isGprsMinimal()) {
                    if (DebugFlags.DEBUG) {
                        AppUtils.getLogger().log(
                                0,
                                "GPRS Minimal and no wifi detected, not registering");
                    }
                    //allow registration to continue if GPRS NORMAL and not roaming
                } else {
                    // Only GprsNormal is checked for roaming; while roaming the method returns
                    // before any connect is made.
                    if (AppSettings.isGprsNormal()) {
                        if (AppUtils.isGprsRoaming()) {
                            if (DebugFlags.DEBUG) {
                                AppUtils.getLogger().log(
                                        0,
                                        "Currently GPRS roaming, not connecting");
                            }
                            return;
                        } else {
                            if (DebugFlags.DEBUG) {
                                AppUtils.getLogger().log(
                                        0,
                                        "Not roaming, going to connect via GPRS");
                            }
                        }
                    }
                    if (DebugFlags.DEBUG) {
                        AppUtils.getLogger().log(
                                1,
                                "Calling connect and rgstr w/ GPRS only params");
                    }
                    // Example: mode GprsNormal, no WLAN, GPRS present and not roaming falls
                    // through to here and connects with gprsParams.
                    RegStateMachine.connectAndRegister(regStateMachine, SipParameters.gprsParams());
                }
            } else if (DebugFlags.DEBUG) {
                // With no coverage at all, nothing is attempted and the state is unchanged.
                AppUtils.getLogger().log(
                        0,
                        "According to CoverageInfo, neither WLAN nor GPRS available");
            }
        } else if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
                    3,
                    "FmcSettings dual mode net settings did not match one of the expected values");
        }
    }

    /** There possibly was an error during registration; ignored in this state.
     */
    @Override
    public final void onRegError(RegStateMachine regStateMachine, int statusCode) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
                    0,
                    "FmcNotConnectedState ignoring onRegError()");
        }
    }

    /** Stores the proxy connection parameters and passes them on to the
     * connecting state.
     */
    @Override
    public final void onConnect2Proxy(RegStateMachine regStateMachine, SipParameters params) {
        // Stored before the transition so that the connecting state can read sipParams from the
        // machine.
        regStateMachine.sipParams = params;

        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
                    1,
                    "FmcNotConnectedState -> mFmcConnectingState (onConnect2Proxy)");
        }
        // After the transition, the same event is forwarded to whichever state is now current, so
        // the connecting state handles it as well.
        regStateMachine.transitionTo(regStateMachine.connectingState);
        regStateMachine.state.onConnect2Proxy(regStateMachine, params);
    }

    @Override
    public final void onStartUnreg(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
                    0, "FmcNotConnectedState ignoring onStartUnreg()");
        }
    }

    @Override
    public final void onRegOK(RegStateMachine regStateMachine, int newSequenceNum) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
                    0, "FmcNotConnectedState ignoring onRegOK()");
        }
    }

    @Override
    public final void onRegUnauthorized(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
                    0, "FmcNotConnectedState ignoring onRegUnauthorized()");
        }
    }

    @Override
    public final void onRegTimeout(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
                    0, "FmcNotConnectedState ignoring onRegTimeout()");
        }
    }

    @Override
    public final void onRegExpire(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
                    0, "FmcNotConnectedState ignoring onRegExpire()");
        }
    }

    @Override
    public final void onConnected2Proxy(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
                    0,
                    "FmcNotConnectedState ignoring onConnected2Proxy()");
        }
    }

    @Override
    public final void onConnection2ProxyFailed(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
                    0,
                    "FmcNotConnectedState ignoring onConnection2ProxyFailed()");
        }
    }

    @Override
    public final void onWlanDisconnected(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
                    0,
                    "FmcNotConnectedState ignoring onWLANDisconnected()");
        }
    }

    /** Connects with the WiFi parameters if the dual mode settings are valid.
     */
    @Override
    public final void startWifiRegistration(RegStateMachine regStateMachine) {
        // Unlike onStartReg, WLAN coverage is not checked and the registering flag is left alone.
        // Any of the four known modes connects with wifiParams.
        AppSettings.loadNetworkSettings();

        if (AppSettings.isGprsOff()
                || AppSettings.isWifiOnly()
                || AppSettings.isGprsNormal()
                || AppSettings.isGprsMinimal()) {
            if (DebugFlags.DEBUG) {
                AppUtils.getLogger().log(
                        1,
                        "Calling connect and rgstr w/ wifi only params");
            }
            RegStateMachine.connectAndRegister(regStateMachine, SipParameters.wifiParams());
        } else {
            if (DebugFlags.DEBUG) {
                AppUtils.getLogger().log(
                        3,
                        "FmcSettings dual mode net settings did not match one of the expected values");
            }
        }
    }

    /**This is a NOP
     **/
    @Override
    public final void onNetworkChanged(RegStateMachine regStateMachine) {
    }

    /**This is a NOP
     **/
    @Override
    public final void retryRegistration(RegStateMachine regStateMachine) {
    }

    /** Connects with the GPRS parameters if GPRS is allowed and a cellular
     * connection is present.
     */
    @Override
    public final void startGprsRegistration(RegStateMachine regStateMachine) {
        // These two tests read the settings as they were last loaded, because loadNetworkSettings
        // runs only after them. With GprsOff or GprsMinimal the call returns without logging.
        if (!AppSettings.isGprsOff()
                && !AppSettings.isGprsMinimal()) {
            AppSettings.loadNetworkSettings();
            // Only WifiOnly and GprsNormal continue, and then only when ConnectionStatus reports a
            // cellular link; otherwise nothing happens and nothing is logged.
            if ((AppSettings.isWifiOnly()) || (AppSettings.isGprsNormal())) {
                if (ConnectionStatus.isCellular()) {
                    if (DebugFlags.DEBUG) {
                        AppUtils.getLogger().log(
                                1,
                                "Calling connect and rgstr w/ GPRS only params");
                    }

                    RegStateMachine.connectAndRegister(regStateMachine, SipParameters.gprsParams());
                }
            } else {
                if (DebugFlags.DEBUG) {
                    AppUtils.getLogger().log(
                            3,
                            "FmcSettings dual mode net settings did not match one of the expected values");
                }
            }
        }
    }

    @Override
    public final void onConnectionToServerLost(RegStateMachine regStateMachine) {
        if (DebugFlags.DEBUG) {
            AppUtils.getLogger().log(
                    0,
                    "FmcNotConnectedState ignoring onConnectionToServerLost()");
        }
    }

    /** Provide a string to identify the state for debug purposes.
     */
    @Override
    public final String toString() {
        return "Not Connected";
    }
}
