/*
 * A LinearLayout panel whose constructor reads an animation duration from its layout attributes
 * and loads the fade animation. It keeps an open flag and a SavedState class that stores one int
 * panel state.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

    private boolean mIsOpen = false;

	private Animation mFadeAnimation = null;
	private int mAnimationDuration = 300;
	Animation.AnimationListener animationListener = new SlidingPanelAnimationListener(this); 

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		
        // Index 0 is the first attribute in R.styleable.SlidingPanel; it defaults to 300 when
        // unset.
        mAnimationDuration = a.getInt(0, 300);
	    
		// The TypedArray is returned to the pool here, so it must not be read after this call.
		a.recycle();

		mFadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

		int panelState;

		SavedState(Parcel source) {
			super(source);
			panelState = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The superclass state is written first and the int last, matching the read order in
			// the Parcel constructor; changing one order without the other corrupts restored
			// state.
			super.writeToParcel(dest, flags);
			dest.writeInt(panelState);
		}
	}
}
