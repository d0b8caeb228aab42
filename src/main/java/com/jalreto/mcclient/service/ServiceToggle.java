/*
 * Immutable pairing of a label with a boolean flag; only the label can be read from outside,
 * because isEnabled is private.
 */
package com.jalreto.mcclient.service;

/**
 * Holds a label together with a boolean flag.
 * 
 */

public final class ServiceToggle {
    private final String label;
    private final boolean enabled;

    public ServiceToggle(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }

    private boolean isEnabled() {
        return enabled;
    }

    public final String getLabel() {
        return label;
    }
}
