package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that stops an in-progress track info load, resets
 * metadata fields, and dismisses the associated progress dialog when the
 * user cancels the loading operation.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no metadata task, cancelling does nothing here and leaves dialog 3 and the info
		// fields as they are.
		if (activity.metadataTask != null) {
			// cancel(true) may interrupt the background read. onPostExecute then skips the
			// listener.
			activity.metadataTask.cancel(true);
			Audio117723.clearTrackInfoTask(activity);
			Audio117723.clearTrackInfoItem(activity);
			activity.removeDialog(Audio117723.GET_TRACK_INFO_IN_PROGRESS_DIALOG);
		}
	}
	
	/** Constructs a new instance bound to the provided activity. */
	LoadCancelListener(Audio117723 activity) {
		this.activity = activity;
	}
	
	/** Activity owning the dialog and metadata task that may be cancelled. */
	final Audio117723 activity;
}
