package com.jalreto.mcclient.gui;

/**
 * Helper to differentiate different states of the <code>ActivationDialog</code>.
 * Different states lead to different dialog displays.
 */
public enum ActivationState {
	
	/** Show the activation now or later dialog. */
	ACTIVATE_NOW_OR_LATER,
	
	/** Show the expired license dialog. */
	EXIPIRED_TRAIL,
	
	/** Show the activation key entering dialog. */
	ENTERING_ACTIVATION_KEY,
	
	/** Show the activation success dialog. */
	ACTIVATION_SUCCESS,
	
	/** Show the activation failed dialog. */
	ACTIVATION_FAILED,

}
