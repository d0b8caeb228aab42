/*
 * Extends ViewPager's page-change listener with methods to attach a pager and select pages.
 */
package com.jalreto.mcclient.gui.call;

import android.support.v4.view.ViewPager;

public interface PagerController extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager viewPager);

	void setCurrentItem(int i);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void setViewPager(ViewPager viewPager, int startPosition);
}
