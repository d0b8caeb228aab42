package com.jalreto.compat.port.impl.pim;

/**
 * Holds one number with its attribute flags.
 */
final class PhoneNumber
{
  private String number;
  private int type;

  public PhoneNumber(String paramString, int paramInt)
  {
    this.number = paramString;
    this.type = paramInt;
  }

  public final String getNumber()
  {
    return this.number;
  }

  public final int getType()
  {
    return this.type;
  }
}
