/*
 * Holds one identity string and returns it through build, which turns a null identity into an
 * empty string so callers never get null.
 */
package com.jalreto.mcclient.service;

/**
 * The identity a call was placed with, kept when a call is left to the native phone.
 */
final class CallIdentity {

	/** The identity, for example the SIP user. */
	private final String identity;

	CallIdentity(final String identity) {
		this.identity = identity;
	}

	/**
	 * @return the identity as kept by the service, empty if there is none
	 */
	String build() {
		return identity == null ? "" : identity;
	}
}
