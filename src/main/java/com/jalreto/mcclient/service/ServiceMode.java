/*
 * Holds the two integer service-mode codes in an enum with no constants, so it can never be
 * instantiated.
 */
package com.jalreto.mcclient.service;

public enum ServiceMode
{
  ;
  
  public static final int MODE_NORMAL = 0; 
  public static final int MODE_ALTERNATE = 1;
}
