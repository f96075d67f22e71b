/*
 * Cancel handler for the track-info progress dialog. When a fetch is running it cancels the
 * activity's trackInfoTask, clears the task and its item through the activity's static helpers,
 * and removes dialog 3.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that stops an in-progress track info fetch, drops
 * its state and dismisses the progress dialog when the user cancels it.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no running fetch, cancelling does nothing here and leaves dialog 3 and the info
		// fields as they are.
		if (activity.trackInfoTask != null) {
			// cancel(true) may interrupt the background read. The listener is then skipped.
			activity.trackInfoTask.cancel(true);
			// The task and its item are cleared before the dialog is removed, so every field is
			// already reset when dialog 3 goes.
			Audio117725.clearTrackInfoTask(activity);
			Audio117725.clearTrackInfoItem(activity);
			activity.removeDialog(3);
		}
	}
	
	/** Constructs a new instance bound to the provided activity. */
	ProgressCancelListener(Audio117725 activity) {
		this.activity = activity;
	}
	
	/** Activity owning the dialog and track info task that may be cancelled. */
	final Audio117725 activity;
}
