package com.jalreto.mcclient.gui;

/**
 * Helper to differentiate the license states of the <code>ActivationDialog</code>.
 */
enum ActivationKeyState {
	
	/** Activation is offered now or later. */
	ACTIVATE_NOW_OR_LATER,
	
	/** The license has expired. */
	LICENSE_EXPIRED,
	
	/** The key input has started. */
	KEY_INPUT_STARTED
}
