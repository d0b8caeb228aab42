/*
 * Maps each IndicatorStyle ordinal to a case number for switching: Triangle to 1, Underline to 2
 * and None to 3, numbers that differ from the styles' own codes.
 */
package com.jalreto.mcclient.gui.call;

final class IndicatorStyleMap {
    static final int[] $SwitchMap$com$jalreto$mcclient$gui$call$IndicatorStyle = new int[IndicatorStyle.values().length];

    static {
        // A constant missing at run time leaves its slot at 0 without stopping the rest.
        try {
            $SwitchMap$com$jalreto$mcclient$gui$call$IndicatorStyle[IndicatorStyle.Triangle.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$jalreto$mcclient$gui$call$IndicatorStyle[IndicatorStyle.Underline.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$jalreto$mcclient$gui$call$IndicatorStyle[IndicatorStyle.None.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
