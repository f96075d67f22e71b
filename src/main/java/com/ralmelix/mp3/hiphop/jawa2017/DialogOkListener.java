package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.DialogInterface;

/**
 * Dialog button listener that resets the activity's track-info presentation
 * flag back to false when the button is clicked.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only the flag is reset here; the effect matches cancelling through CancelResetListener.
		activity.showingTrackInfo = false;
	}
	
	/** Constructs a new instance bound to the given activity. */
	DialogOkListener(Audio117723 activity) {
		this.activity = activity;
	}
	
	/** Activity whose track-info presentation state should reset after the click. */
	final Audio117723 activity;
}
