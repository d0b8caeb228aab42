/*
 * Carries the indicator's current page through the saving and restoring of view state, on top of
 * the state View itself keeps. Android rebuilds it from a parcel through CREATOR.
 */
package com.jalreto.mcclient.gui.call;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * The state the title indicator keeps over a restart: the page it shows.
 */
final class TitlePageIndicator$SavedState extends View.BaseSavedState {

	public static final Parcelable.Creator<TitlePageIndicator$SavedState> CREATOR = new SavedStateCreator();

	int currentPage;

	TitlePageIndicator$SavedState(final Parcelable superState) {
		super(superState);
	}

	/**
	 * Reads the state back; the byte argument is ignored.
	 */
	TitlePageIndicator$SavedState(final Parcel in, final byte b) {
		super(in);
		// Read after the superclass part, in the order writeToParcel writes it, or the page number
		// would come from the wrong bytes.
		currentPage = in.readInt();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(currentPage);
	}
}
