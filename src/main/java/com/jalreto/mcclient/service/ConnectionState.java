/*
 * Holds integer connection-state codes in an enum with no constants, so it can never be
 * instantiated.
 */
package com.jalreto.mcclient.service;

enum ConnectionState
{
  ;
  public static final int STATE_NONE = 0;
  public static final int STATE_PENDING = 1;
  public static final int STATE_ACTIVE = 2;
}
