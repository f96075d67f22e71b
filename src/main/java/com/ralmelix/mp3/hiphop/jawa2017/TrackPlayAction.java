package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Runnable that dismisses any loading dialog, populates the track info fields,
 * shows the info dialog, and kicks off playback for the given track.
 */
final class TrackPlayAction implements Runnable {
	@Override
	public final void run() {
		// Dialog 3 is removed first. The info fields are filled and scrolled to the top before
		// dialog 2 is shown, so it opens with current values. Playback starts last.
		activity.removeDialog(Audio117723.GET_TRACK_INFO_IN_PROGRESS_DIALOG);
		Audio117723.fillTrackInfo(activity, item, info);
		Audio117723.scrollTrackInfoToTop(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(Audio117723.TRACK_INFO_DIALOG);
		Audio117723.startPlaybackFor(activity, item.getUri());
	}
	
	/** Constructs a new instance bound to its owning activity, item and load result. */
	TrackPlayAction(Audio117723 activity, AudioItem item, ShoutcastStats info) {
		this.activity = activity;
		this.item = item;
		this.info = info;
	}
	
	/** Activity that owns the UI state updated and resumed by this runnable. */
	final Audio117723 activity;
	
	/** Audio item whose metadata and playback should be triggered. */
	final AudioItem item;
	
	/** Shoutcast statistics returned by the loader containing track details. */
	final ShoutcastStats info;
}
