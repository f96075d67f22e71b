package com.ralmelix.mp3.hiphop.jawa2017;

import android.widget.SeekBar;

/**
 * SeekBar change listener that relays user-driven progress changes to the
 * audio service and keeps the activity's current time label in sync.
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Only user drags act. setProgress from the progress updater arrives with fromUser false,
		// so it never seeks. The label updates even when the seek itself is skipped.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTimeText(Audio117723.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
	}

	/** Constructs a new instance bound to the provided activity. */
	ProgressSeekListener(Audio117723 activity) {
		this.activity = activity;
	}

	/** Activity that receives progress updates driven by user interaction. */
	final Audio117723 activity;
}
