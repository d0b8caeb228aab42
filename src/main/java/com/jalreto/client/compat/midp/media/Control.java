package com.jalreto.client.compat.midp.media;

/**
 * Marker interface of a player control. Controls are obtained through
 * {@link Controllable#getControl(String)} and
 * {@link Controllable#getControls()}.
 */
public interface Control {

}
