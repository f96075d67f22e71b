/*
 * Posted to a ScrollView so it runs later from that view's message queue, moving the view to the
 * vertical offset held in the activity's trackInfoScrollY field.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.widget.ScrollView;

/**
 * Runnable posted to the ScrollView that restores the vertical scroll offset
 * to the position stored in the activity.
 */
final class ScrollRestoreRunnable implements Runnable {
	@Override
	public final void run() {
		// The horizontal offset is always 0. trackInfoScrollY is read when this runs, not when it
		// was posted.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
	
	/** Constructs a new instance bound to the provided activity and ScrollView. */
	ScrollRestoreRunnable(Audio117725 activity, ScrollView scrollView) {
		this.activity = activity;
		// Both references are held until the runnable runs, and the offset is read from the
		// activity rather than copied here.
		this.scrollView = scrollView;
	}
	
	/** Activity that stores the desired scroll position for the track info layout. */
	final Audio117725 activity;
	
	/** ScrollView hosting the track info content to reposition. */
	final ScrollView scrollView;
}
