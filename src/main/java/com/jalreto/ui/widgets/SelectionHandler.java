package com.jalreto.ui.widgets;

/**
 * Handles the selection of an element of a {@link ListItem}.
 */
public class SelectionHandler {
}
