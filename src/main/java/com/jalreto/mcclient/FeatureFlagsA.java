/*
 * Declares a single compile-time constant flag, which is set to true.
 */
package com.jalreto.mcclient;

public final class FeatureFlagsA {
    public static final  boolean enabled = true;
}
