/*
 * Supplies a title string for a page position; CallCardPagerAdapter implements it.
 */
package com.jalreto.mcclient.gui.call;

public interface PageTitleProvider
{

    public abstract String getPageTitle(int i);
}
