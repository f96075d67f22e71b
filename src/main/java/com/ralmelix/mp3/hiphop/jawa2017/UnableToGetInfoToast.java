package com.ralmelix.mp3.hiphop.jawa2017;

import android.widget.Toast;

/**
 * Runnable that dismisses any loading dialog and displays a toast indicating
 * the app was unable to retrieve track information.
 */
final class UnableToGetInfoToast implements Runnable {
	@Override
	public final void run() {
		// removeDialog also discards the dialog's saved state, so the next showDialog(3) builds it
		// anew.
		activity.removeDialog(Audio117723.GET_TRACK_INFO_IN_PROGRESS_DIALOG);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	/** Constructs a new instance bound to the provided activity. */
	UnableToGetInfoToast(Audio117723 a) {
		this.activity = a;
	}
	
	/** Activity hosting the dialog that should be dismissed and toast context source. */
	final Audio117723 activity;
}
