package com.ralmelix.mp3.hiphop.jawa2017;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{
    public static final Parcelable.Creator<SlidingPanel$SavedState> CREATOR = new SavedStateCreator();
    
    int panelState;
    
	private SlidingPanel$SavedState(Parcel source) {
        super(source);
        // Fields must be read in the same order writeToParcel writes them: the superclass state
        // first, then panelState.
        panelState = source.readInt();
    }

    /**
     * The unused byte only gives this constructor a different signature from the private one.
     */
    SlidingPanel$SavedState(Parcel source, byte ignored) {
        this(source);
    }
    
    @Override
	public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(panelState);
    }
}
