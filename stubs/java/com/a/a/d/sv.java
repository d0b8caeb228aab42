// Stand-in for the renamed Guava class com.google.common.collect.Maps; hands on to Guava.
package com.a.a.d;

import com.google.common.collect.Maps;

import java.util.HashMap;

/**
 * Map helpers.
 */
public final class sv {

	private sv() {
	}

	/** A new empty HashMap. */
	public static <K, V> HashMap<K, V> c() {
		return Maps.newHashMap();
	}
}
