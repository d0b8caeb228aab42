package com.jalreto.mcclient;

/**
 * This file contains feature flags: static constant booleans.
 */
public final class FeatureFlagsD {
	
	/**
	 * The flag is a compile-time constant, so code that checks it is compiled against the value.
	 */
	public static final boolean enabled = true;
}
