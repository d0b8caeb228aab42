// Stand-in for the renamed Guava class com.google.common.collect.Iterables; hands on to Guava.
package com.a.a.d;

import com.google.common.collect.Iterables;

/**
 * Iterable helpers.
 */
public final class mm {

	private mm() {
	}

	/** Copies the elements into an array of the given type. */
	public static <T> T[] a(Iterable<? extends T> iterable, Class<T> type) {
		return Iterables.toArray(iterable, type);
	}
}
