package com.jalreto.mcclient.gui;

/**
 * This class is a model structure to hold status information from UI input.
 */
public final class ActivationModel {

	/** <code>EditText</code> field's content. */
	private String activationKey;
	
	/** <code>ActivationDialog</code>'s state */
	private ActivationState state;
	
	/** <code>ActivationDialog</code>'s keyState */
	private ActivationKeyState keyState;
	
	/** flag for validation of the editText. */
	private boolean valid;
	
	
	/**
	 * Getter for the activationKey.
	 * 
	 * @return activationKey as provided by the user.
	 */
	public String getActivationKey() {
		// Null until setActivationKey is called; no validation happens here.
		return activationKey;
	}
	
	
	/**
	 * Setter for the activationKey.
	 * 
	 * @param key The string provided by the user
	 */
	public void setActivationKey(String key) {
		activationKey = key;
	}
	
	
	/**
	 * Getter for the state.
	 * 
	 * @return state of the activation dialog.
	 */
	public ActivationState getState() {
		// Null until set, so callers switching on it must set a state first.
		return state;
	}
	
	
	/**
	 * Setter for the state.
	 * 
	 * @param s The state of the activation dialog.
	 */
	public void setState(ActivationState s) {
		state = s;
	}
	
	/**
	 * Getter for the keyState.
	 * 
	 * @return keyState of the activation dialog.
	 */
	public ActivationKeyState getKeyState() {
		// Null until set, as with the dialog state.
		return keyState;
	}
	
	
	/**
	 * Setter for the keyState.
	 * 
	 * @param ks The keyState of the activation dialog.
	 */
	public void setKeyState(ActivationKeyState ks) {
		keyState = ks;
	}

	/**
	 * Getter for the flag if the activation key is valid.
	 * 
	 * @return <code>true</code> if the activation key is valid.
	 */
	public boolean isValid() {
		// False until set. Only the private setter can change it, so outside code always sees the
		// default.
		return valid;
	}
	
	
	/**
	 * Setter for the valid flag.
	 * 
	 * @param b true if the activation key is valid.
	 */
	private void setValid(boolean b) {
		valid = b;
	}
}
