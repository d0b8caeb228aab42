/*
 * Plain holder for one feature's name, command id, and expandable and enabled flags.
 */
package com.jalreto.mcclient.gui.features;

/**
 * Holds the name, command id and flags of a single feature.
 */
public final class FeatureInfo {
    /**
     * Starts as an empty string, so getName does not return null on a fresh instance.
     */
    private String name = "";
    private int commandId;
    private boolean expandable;
    private boolean enabled;

    public final String getName() {
        return name;
    }

    public final void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isExpandable() {
        return expandable;
    }

    public final int getCommandId() {
        return commandId;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
