/*
 * Signals, as an IOException with a fixed message, that a digest-authenticated retry could not be
 * built.
 */
package com.jalreto.mcclient.service;

import java.io.IOException;

@SuppressWarnings("serial")
public final class AuthenticationException extends IOException {

	private static final long serialVersionUID = 1L;

	public AuthenticationException() {
		super("Problems authenticating");
	}
}
