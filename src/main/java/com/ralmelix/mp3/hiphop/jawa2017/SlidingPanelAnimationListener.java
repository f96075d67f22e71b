/*
 * Listens to the fade-in animation of a SlidingPanel and makes the panel visible when the fade
 * starts, so the whole fade is seen; the end and repeat callbacks have nothing to do.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.view.View;
import android.view.animation.Animation;

/** Follows the panel's fade: the panel shows as the fade in starts. */
final class SlidingPanelAnimationListener implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {
		// If the view stayed hidden it would not draw, and the fade would run unseen.
		panel.setVisibility(View.VISIBLE);
	}

	/** The fade ends fully shown, so there is nothing to undo. */
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	/** The fade runs once. */
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	SlidingPanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	final SlidingPanel panel;
}
