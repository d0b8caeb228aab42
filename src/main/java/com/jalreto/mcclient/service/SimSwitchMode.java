/*
 * Enum with no values, used only to hold the int constants 0, 1 and 2.
 */
package com.jalreto.mcclient.service;

public enum SimSwitchMode {
    ;

    public static final int NORMAL = 0;

    public static final int FALLBACK = 1;

    public static final int RETRY = 2;
}
