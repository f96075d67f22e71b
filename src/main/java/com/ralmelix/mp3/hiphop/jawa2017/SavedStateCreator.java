/*
 * Parcelable creator for SlidingPanel.SavedState: createFromParcel passes the parcel to the
 * SavedState constructor, and newArray returns an array of nulls of the requested size.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a SlidingPanel.SavedState back from its parcel. */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {
	@Override
	public SlidingPanel.SavedState createFromParcel(Parcel source) {
		return new SlidingPanel.SavedState(source);
	}

	@Override
	public SlidingPanel.SavedState[] newArray(int size) {
		return new SlidingPanel.SavedState[size];
	}
}
