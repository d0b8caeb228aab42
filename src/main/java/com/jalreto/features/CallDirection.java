/*
 * Two call directions; CallEntry.toString shows INCOMING as "<- " and any other value as "-> ".
 */
package com.jalreto.features;

public enum CallDirection {
  OUTGOING,
  INCOMING
}
