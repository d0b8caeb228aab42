/*
 * Lookup table from each CallState ordinal to a case number from 1 to 10, so switch code can
 * branch on fixed ints rather than on ordinals; slots left unset stay 0.
 */
package com.jalreto.mcclient.gui.call;

final class CallStateSwitchMap {
    /**
     * Sized to the enum's constant count, ten here, and indexed by ordinal: NO_NETWORK_CONNECTION
     * at ordinal 8 holds 1 and IN_CALL at ordinal 0 holds 2.
     */
    static final int[] $SwitchMap$com$jalreto$mcclient$gui$call$CallState = new int[CallState.values().length];

    static {
        // Each assignment has its own catch, so a constant missing at run time leaves its slot at
        // 0 without blocking the rest of the table.
        try {
            $SwitchMap$com$jalreto$mcclient$gui$call$CallState[CallState.NO_NETWORK_CONNECTION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$jalreto$mcclient$gui$call$CallState[CallState.IN_CALL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$jalreto$mcclient$gui$call$CallState[CallState.END_CALL_HANDOVER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$jalreto$mcclient$gui$call$CallState[CallState.END_CALL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$jalreto$mcclient$gui$call$CallState[CallState.DIALING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$jalreto$mcclient$gui$call$CallState[CallState.INCOMING_CALL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$jalreto$mcclient$gui$call$CallState[CallState.ON_HOLD.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$jalreto$mcclient$gui$call$CallState[CallState.PUT_ON_HOLD.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$jalreto$mcclient$gui$call$CallState[CallState.CALLBACK.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$jalreto$mcclient$gui$call$CallState[CallState.UNKNOWN.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
    }
}
