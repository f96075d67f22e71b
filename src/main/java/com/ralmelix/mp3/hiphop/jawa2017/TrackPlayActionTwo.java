package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Runnable that dismisses the progress dialog, prepares and displays the
 * track info dialog, and finally starts playback for the selected item.
 */
final class TrackPlayActionTwo implements Runnable {
	@Override
	public final void run() {
		// Dialog 3 is removed and the info view scrolled to the top before dialog 2 is shown, so it opens
		// with current values. Playback starts last.
		activity.removeDialog(3);
		Audio117725.fillTrackInfo(activity, item, info);
		Audio117725.scrollTrackInfoToTop(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio117725.startPlaybackFor(activity, item.getUri());
	}
	
	/** Constructs a new instance bound to the given activity, item, and load result. */
	TrackPlayActionTwo(Audio117725 activity, AudioItem item, ShoutcastStats info) {
		this.activity = activity;
		this.item = item;
		this.info = info;
	}
	
	/** Activity that owns the UI elements updated by this runnable. */
	final Audio117725 activity;
	
	/** Audio item whose metadata should be surfaced and which should begin playback. */
	final AudioItem item;
	
	/** Metadata returned by the Shoutcast loader containing track details. */
	final ShoutcastStats info;
}
