/*
 * Shows the details dialog when a track's details could not be read. It reaches the same end state
 * as TrackInfoCallback given null metadata: dialog 3 removed, the pending item and fetch task
 * cleared, the text fields filled or blanked, the info marked as shown and dialog 2 opened.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Runnable that resets the track info fields, dismisses the loading dialog,
 * drops the fetch state and shows the basic track info dialog for an item
 * whose details could not be read.
 */
final class TrackInfoErrorRunnable implements Runnable {
	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio117725.clearTrackInfoItem(activity);
		// Unlike TrackInfoCallback, the fetch task is dropped before the fields are written; in
		// both classes it is cleared before dialog 2 opens.
		Audio117725.clearTrackInfoTask(activity);
		// Only the title and description come from the item. The other fields are blanked.
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		// The Shoutcast field is blanked as well, so no statistics from an earlier stream show for
		// this item.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// Fields are assigned before the scroll reset and before dialog 2, so the dialog opens with
		// these values.
		Audio117725.scrollTrackInfoToTop(activity);
		// The flag is set before showDialog, in the same order TrackInfoCallback uses.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
	
	/** Constructs a new instance bound to the provided activity and audio item. */
	TrackInfoErrorRunnable(Audio117725 a, AudioItem i) {
		this.activity = a;
		this.item = i;
	}
	
	/** Activity updated with the fallback values and dialog state. */
	final Audio117725 activity;
	
	/** Audio item providing the fallback title and description to display. */
	final AudioItem item;
}
