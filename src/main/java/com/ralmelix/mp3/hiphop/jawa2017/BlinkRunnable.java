package com.ralmelix.mp3.hiphop.jawa2017;

import android.view.View;

/**
 * Runnable that toggles the visibility of the activity's current time label
 * each time it runs, producing a blinking effect.
 */
final class BlinkRunnable implements Runnable {
	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.blinkVisible) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag flips on every run, so successive runs alternate the label between visible
			// and invisible. Nothing here reposts the runnable.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
	
	/** Constructs a new instance bound to the provided activity. */
	BlinkRunnable(Audio117723 a) {
		this.activity = a;
	}
	
	/** Activity whose current time label visibility toggles during the blink cycle. */
	final Audio117723 activity;
}
