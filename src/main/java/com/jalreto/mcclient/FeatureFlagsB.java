package com.jalreto.mcclient;

/**
 * This file contains feature flags: static constant booleans.
 */
public final class FeatureFlagsB {
	
	/**
	 * Each flag is a compile-time constant inlined into callers, so changing one needs a recompile
	 * of every user.
	 */
	public static final boolean enabledFirst = true;

	public static final boolean disabledSecond = false;

	public static final boolean disabledThird = false;
	
	public static final boolean enabledFourth = true;
}
