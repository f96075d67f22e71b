/*
 * Click listener for a dialog button that only sets the activity's showingTrackInfo flag to false.
 * It does not dismiss the dialog or read which button was clicked, so any button it is attached to
 * behaves the same.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.DialogInterface;

/**
 * Dialog listener that resets the activity's track-info presentation flag
 * back to false when the button is clicked.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Clicking clears the flag the same way cancelling through CancelListener does.
		activity.showingTrackInfo = false;
	}
	
	/** Constructs a new instance bound to the given activity. */
	OkClickListener(Audio117725 activity) {
		this.activity = activity;
	}
	
	/** Activity whose track-info presentation state should reset after the click. */
	final Audio117725 activity;
}
