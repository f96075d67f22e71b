/*
 * Each run reads the playback position from the activity's bound audio service, writes it to the
 * seek bar and the current-time label, and reposts the activity's progressRunnable on the seek bar
 * one second later while the service reports playback. It stops on its own once playback stops or
 * the service is unbound. With no seek bar it hands off to updateProgressUi instead.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Periodic progress reporter that queries the audio service for the current
 * playback position, updates the SeekBar and current time label, and
 * reposts the activity's progress runnable every second while playback continues.
 */
final class ProgressRunnable implements java.lang.Runnable {
	/**
     * Queries the bound audio service for the current playback position. When the position is
     * unavailable (reported as -1), that value is still passed to the seek bar and the current
     * time label shows "0:00".
     */
	@Override
	public final void run() {
		// With no bound service nothing happens and the loop ends without a repost.
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				// The position is read once per tick and used for both the bar and the label, so
				// the two always show the same value.
				int currentPosition = activity.audioService.getPosition();
				if (currentPosition != -1) {
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTimeText(Audio117725.formatTime(currentPosition));
				} else {
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTimeText("0:00");
				}
				// Continue the once-per-second progress loop only while audio is playing.
				if (activity.audioService.isPlaying()) {
					// The repost is the activity's progressRunnable field, not this object, and it
					// runs on the UI thread through the view; once playback stops nothing reposts,
					// so the loop restarts only when something posts it again.
					activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
				}
			} else {
				// With no seek bar, the whole progress UI is brought up to date instead.
				activity.updateProgressUi();
			}
		}
	}

	/** Constructs a new instance bound to the provided activity. */
	ProgressRunnable(Audio117725 a) {
		this.activity = a;
	}

	/** Activity whose seek bar and current time label are kept in sync with playback. */
	final Audio117725 activity;
}
