package com.jalreto.mcclient.gui.settings;

/**
 * Enumeration of allowable input types.
 *
 */
public enum InputType {
    PASSWORD,
    PHONE_NUMBER,
    POSITIVE_NUMBER
}
