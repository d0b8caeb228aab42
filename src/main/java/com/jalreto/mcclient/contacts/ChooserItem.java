/*
 * Holds the label, icon and sort position of one row in the dialpad chooser list.
 */
package com.jalreto.mcclient.contacts;

import android.graphics.Bitmap;

final class ChooserItem
{
	int sortOrder;
	Bitmap icon;
	String label;
	
	private ChooserItem(final String label, final Bitmap icon, final int sortOrder) {
	    this.label = label;
	    this.icon = icon;
	    this.sortOrder = sortOrder;
	}
}
