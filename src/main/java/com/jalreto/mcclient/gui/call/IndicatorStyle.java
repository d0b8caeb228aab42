/*
 * Indicator styles paired with the integer codes 0, 1 and 2.
 */
package com.jalreto.mcclient.gui.call;

public enum IndicatorStyle
{

    None(0),
    Triangle(1),
    Underline(2);


    IndicatorStyle(int i)
    {
        code = i;
    }

    /**
     * Linear scan over the constants by code; an unknown code such as 5 returns null.
     */
    public static IndicatorStyle fromCode(int i)
    {
        for (IndicatorStyle indicatorstyle : values())
        {
            if (indicatorstyle.code == i)
                return indicatorstyle;
        }
        return null;
    }

    public final int code;
}
