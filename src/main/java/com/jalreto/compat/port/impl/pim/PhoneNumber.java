/*
 * Holds one phone number together with the attribute flags that ContactRecord derives for it.
 */
package com.jalreto.compat.port.impl.pim;

final class PhoneNumber
{
  private String number;
  private int type;

  public PhoneNumber(String number, int type)
  {
    this.number = number;
    this.type = type;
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
