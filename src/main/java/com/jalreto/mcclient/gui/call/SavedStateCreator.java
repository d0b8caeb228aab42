/*
 * Parcelable creator that rebuilds TitlePageIndicator$SavedState objects from a parcel and
 * allocates typed arrays of them, as the Parcelable contract requires.
 */
package com.jalreto.mcclient.gui.call;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<TitlePageIndicator$SavedState>
{

    @Override
    public final TitlePageIndicator$SavedState createFromParcel(Parcel parcel)
    {
        return new TitlePageIndicator$SavedState(parcel, (byte) 0);
    }

    @Override
    public final TitlePageIndicator$SavedState[] newArray(int i)
    {
        return new TitlePageIndicator$SavedState[i];
    }
}
