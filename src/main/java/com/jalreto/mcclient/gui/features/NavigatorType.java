/*
 * Passed to FeaturesMenuHelper to pick which feature menu a navigator serves.
 */
package com.jalreto.mcclient.gui.features;

/**
 * Where a feature menu is shown: on the main screen (features out of a call) or on the call card
 * (features in a call).
 */
public enum NavigatorType {
	MAIN_SCREEN_NAVIGATOR,
	CALLCARD_NAVIGATOR
}
