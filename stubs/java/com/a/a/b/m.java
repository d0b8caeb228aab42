// Stand-in for the renamed Guava class com.google.common.base.CharMatcher; hands on to Guava.
package com.a.a.b;

import com.google.common.base.CharMatcher;

/**
 * A set of characters.
 */
public final class m {

	final CharMatcher matcher;

	private m(CharMatcher matcher) {
		this.matcher = matcher;
	}

	/** Matches any of the given characters. */
	public static m a(CharSequence chars) {
		return new m(CharMatcher.anyOf(chars));
	}
}
