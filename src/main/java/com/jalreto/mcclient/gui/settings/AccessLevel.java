/*
 * Integer constants for setting visibility levels: none is 0, hidden is 1, removed is 2.
 */
package com.jalreto.mcclient.gui.settings;

public final class AccessLevel {

    public static final int LEVEL_NONE = 0;

    public static final int LEVEL_HIDDEN = 1;

    public static final int LEVEL_REMOVED = 2;

    protected AccessLevel() {
    }
}
