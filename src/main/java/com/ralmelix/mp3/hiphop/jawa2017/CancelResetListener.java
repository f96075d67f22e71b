package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that marks the activity as no longer showing track
 * info whenever the track information dialog is dismissed.
 */
final class CancelResetListener implements DialogInterface.OnCancelListener {
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling clears the flag the same way the button in DialogOkListener does.
		activity.showingTrackInfo = false;
	}
	
	/** Constructs a new instance bound to the given activity. */
	CancelResetListener(Audio117723 activity) {
		this.activity = activity;
	}
	
	/** Activity whose track-info presentation state should reset on cancellation. */
	final Audio117723 activity;
}
