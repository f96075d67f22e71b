package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Listener that delegates successful track information responses to the
 * activity's dialog presentation logic and records the response text for
 * error codes -3 and -1.
 */
final class TrackLoadListener implements TrackInfoListener {
	@Override
	public final void onInfoLoaded(ShoutcastStats info) {
		// Success is handed to the activity together with the item this listener was created for.
		Audio117723.onTrackInfoReceived(activity, item, info);
	}
	
	@Override
	public final void onError(String html, int code) {
		switch (code) {
			// Only codes -3 and -1 store the response text. Other codes leave lastBadHtml
			// unchanged.
			case -3:
			case -1:
					activity.lastBadHtml = html;
					break;
			default: break;
		}
	}
	
	/** Constructs a new instance bound to the provided activity and audio item. */
	TrackLoadListener(Audio117723 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	/** Activity that displays the track info dialog once data is received. */
	final Audio117723 activity;
	
	/** Audio item whose metadata and playback should be surfaced. */
	final AudioItem item;
}
