/*
 * Blinks the current time label of an Audio117725 screen. Each run shows or hides the label and
 * then flips its flag, so a caller that posts it again and again makes the label blink. The flag
 * is its only state.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.view.View;

/**
 * Runnable that toggles the visibility of the activity's current time label
 * each time it runs, so the time of a paused track blinks.
 */
final class TimeBlinkRunnable implements Runnable {
	@Override
	public final void run() {
		// While there is no label, nothing changes and the flag keeps its value, so the blink
		// resumes in step once the label exists.
		if (activity.currentTimeView != null) {
			// The flag starts false, so the first run hides the label and the second one shows it.
			if (visible) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag flips on every run, so successive runs alternate the label between visible
			// and invisible. Nothing here reposts the runnable.
			visible = !visible;
		}
	}

	/** Constructs a new instance bound to the provided activity. */
	TimeBlinkRunnable(Audio117725 a) {
		this.activity = a;
	}

	/** Activity whose current time label visibility toggles during the blink cycle. */
	final Audio117725 activity;

	/** Whether the next run shows the label. */
	private boolean visible;
}
