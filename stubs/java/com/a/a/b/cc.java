// Stand-in for the renamed Guava class com.google.common.base.Joiner; hands on to Guava.
package com.a.a.b;

import com.google.common.base.Joiner;

/**
 * Joins parts with a separator.
 */
public final class cc {

	private final Joiner joiner;

	private cc(Joiner joiner) {
		this.joiner = joiner;
	}

	/** A joiner with the given separator. */
	public static cc a(char separator) {
		return new cc(Joiner.on(separator));
	}

	/** Joins the parts. */
	public String a(Object first, Object second, Object... rest) {
		return joiner.join(first, second, rest);
	}
}
