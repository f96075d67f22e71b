package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Periodic progress reporter that queries the audio service for the current
 * playback position, updates the SeekBar and current time label, and
 * reposts the activity's seek updater every second while playback continues.
 */
final class ProgressUpdater implements java.lang.Runnable {
	/**
     * Queries the bound audio service for the current playback position,
     * updating the seek bar accordingly. When the position is unavailable
     * (reported as -1), that value is still passed to the seek bar and the
     * current time label reverts to the default "0:00" placeholder.
     */
	@Override
	public final void run() {
		// With no bound service nothing happens and the loop ends without a repost.
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int currentPosition = activity.audioService.getPosition();
				if (currentPosition != -1) {
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTimeText(Audio117723.formatTime(currentPosition));
				} else {
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTimeText("0:00");
				}
				// Rescheduling stops once playback stops. seekUpdater must be posted again from
				// elsewhere to resume.
				if (activity.audioService.isPlaying()) {
					// Continue the once-per-second progress loop only while audio is playing.
					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
				}
			} else {
				// With no seek bar, the UI sync runs instead and no repost is scheduled.
				activity.updateSeekBar();
			}
		}
	}
	
	/** Constructs a new instance bound to the provided activity. */
	ProgressUpdater(Audio117723 a) {
		this.activity = a;
	}
	
	/** Activity whose seek bar and current time label are kept in sync with playback. */
	final Audio117723 activity;
}
