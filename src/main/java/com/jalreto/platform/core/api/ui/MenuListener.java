/*
 * Declares a single callback for when the options menu has changed.
 */
package com.jalreto.platform.core.api.ui;

/**
 * Told when the options menu has changed.
 */
public interface MenuListener {

	void onMenuChanged();
}
