package com.jalreto.ui.widgets;

/**
 * Listener of the changes of an {@link Item}.
 */
public interface ItemListener {
}
