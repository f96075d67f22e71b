/*
 * Holds the activity for as long as the dialog keeps this listener, and writes its
 * showingTrackInfo field directly on the main thread, where dialog callbacks arrive.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.DialogInterface;

/**
 * Dialog listener that resets the activity's track-info presentation flag
 * back to false when the track info dialog is cancelled.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling clears the flag the same way the button in OkClickListener does.
		activity.showingTrackInfo = false;
	}
	
	/** Constructs a new instance bound to the given activity. */
	CancelListener(Audio117725 activity) {
		this.activity = activity;
	}
	
	/** Activity whose track-info presentation state should reset after the cancellation. */
	final Audio117725 activity;
}
