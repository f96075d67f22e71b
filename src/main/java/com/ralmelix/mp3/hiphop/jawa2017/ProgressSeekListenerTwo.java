package com.ralmelix.mp3.hiphop.jawa2017;

import android.widget.SeekBar;

/**
 * SeekBar change listener that seeks the underlying playback service when the
 * user drags the progress handle and keeps the current time label in sync.
 */
final class ProgressSeekListenerTwo implements SeekBar.OnSeekBarChangeListener {
	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Only user drags act; programmatic setProgress passes fromUser false and never seeks. The
		// label updates even when no playlist is active.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlaylistActive()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTimeText(Audio117725.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
	}

	/** Constructs a new instance bound to the provided activity. */
	ProgressSeekListenerTwo(Audio117725 activity) {
		this.activity = activity;
	}

	/** Activity whose audio service receives seek requests and UI updates. */
	final Audio117725 activity;
}
