package com.jalreto.client.compat.midp.media;

/**
 * This interface is implemented by components that allow players to get access
 * to their controls.
 */
public interface Controllable {

    /**
     * Gets a Control as specified by the 'type' of the Control.
     * 
     * @param type
     *            The 'type' of the Control requested
     * @return The Control object which matches the requested 'type', otherwise
     *         null.
     */
    Control getControl(String type);

    /**
     * Returns a list of Controls for a Controllable object.
     * 
     * @return array of Control objects
     */
    Control[] getControls();

}
