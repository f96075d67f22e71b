package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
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
	    
		// Recycle only after every value has been read.
		a.recycle();

		mFadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
        String message = "SlidingPanel construct isOpen: " + mIsOpen;
	}
}
