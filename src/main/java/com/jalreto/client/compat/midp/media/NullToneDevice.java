/*
 * Implements a tone device that does nothing: every lifecycle call is a no-op and every query
 * returns null or zero. It answers as its own control only for the "ToneControl" type.
 */
package com.jalreto.client.compat.midp.media;

import com.jalreto.client.compat.midp.media.support.Resettable;

/**
 * A null tone device.
 * 
 *
 */
public final class NullToneDevice implements Resettable, Controllable, Control,
        ToneDevice {

    /**
     * Returns this device for "ToneControl", otherwise null.
     */
    @Override
    public final Control getControl(String controlType) {
        // The comparison is case-sensitive and calls equals on the argument, so a null type throws
        // a NullPointerException.
        return !controlType.equals("ToneControl") ? null : this;
    }

    /**
     * @return a list of controls 
     */
    @Override
    public final Control[] getControls() {
        // Each call returns a new one-element array holding this device.
        return new Control[] { this };
    }

    /**
     * Resets this object's state.
     */
    @Override
    public final void reset() {
    }

    /**
     * The listener is not stored, so no PlayerListener events are ever delivered.
     */
    @Override
    public final void addListener(PlayerListener playerListener) {
    }

    @Override
    public final void close() {
    }

    @Override
    public final void deallocate() {
    }

    /**
     * @return null
     */
    @Override
    public final String getType() {
        return null;
    }

    /**
     * @return  0
     */
    @Override
    public final long getDuration() {
        return 0;
    }

    /**
     * @return 0
     */
    @Override
    public final long getLatency() {
        return 0;
    }

    /**
     * @return 0
     */
    @Override
    public final long getMediaTime() {
        return 0;
    }

    /**
     * @return 0
     */
    @Override
    public final int getState() {
        // Zero matches none of the ToneDevice STATE_ constants, which start at 1.
        return 0;
    }

    @Override
    public final void prefetch() {
    }

    @Override
    public final void realize() {
    }

    @Override
    public final void removeListener(PlayerListener toneListener) {
    }

    @Override
    public final void setLoopCount(int count) {
    }

    @Override
    public final void start() {
    }

    @Override
    public final void stop() {
    }

}
