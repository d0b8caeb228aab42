// Stand-in for the renamed Guava class com.google.common.base.Splitter; hands on to Guava.
package com.a.a.b;

import com.google.common.base.Splitter;

/**
 * Splits text at a separator.
 */
public final class dp {

	private final Splitter splitter;

	private dp(Splitter splitter) {
		this.splitter = splitter;
	}

	/** A splitter on the given character. */
	public static dp a(char separator) {
		return new dp(Splitter.on(separator));
	}

	/** Trims the given characters from each part. */
	public dp a(m trimChars) {
		return new dp(splitter.trimResults(trimChars.matcher));
	}

	/** Trims white space from each part. */
	public dp a() {
		return new dp(splitter.trimResults());
	}

	/** Leaves out empty parts. */
	public dp b() {
		return new dp(splitter.omitEmptyStrings());
	}

	/** Leaves out empty parts. */
	public dp c() {
		return b();
	}

	/** Splits the text. */
	public Iterable<String> a(CharSequence text) {
		return splitter.split(text);
	}
}
