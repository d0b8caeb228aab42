package com.jalreto.client.compat.midp.media.support;

/**
 * An object whose state can be reset.
 */
public interface Resettable {

    /**
     * Resets the state.
     */
    void reset();
}
