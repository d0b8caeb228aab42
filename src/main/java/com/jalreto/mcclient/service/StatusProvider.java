/*
 * Two boolean status queries, one for connection and one for registration, that implementers
 * answer.
 */
package com.jalreto.mcclient.service;

public interface StatusProvider {
    boolean isConnected();
    boolean isRegistered();
}
