package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Runnable that resets track metadata UI fields, dismisses any loading dialog,
 * reinitializes internal state and displays the basic track info dialog for a
 * selected audio item.
 */
final class MetadataUpdateRunnable implements Runnable {
	@Override
	public final void run() {
		activity.removeDialog(Audio117723.GET_TRACK_INFO_IN_PROGRESS_DIALOG);
		Audio117723.clearTrackInfoItem(activity);
		Audio117723.clearTrackInfoTask(activity);
		// Only the title and extra come from the item. The other fields are blanked, as on the
		// no-metadata path.
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// Fields are assigned before the scroll reset and before dialog 2, so the dialog opens with
		// these values.
		Audio117723.scrollTrackInfoToTop(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(Audio117723.TRACK_INFO_DIALOG);
	}
	
	/** Constructs a new instance bound to the provided activity and audio item. */
	MetadataUpdateRunnable(Audio117723 a, AudioItem i) {
		this.activity = a;
		this.item = i;
	}
	
	/** Activity updated with fresh metadata values and dialog state. */
	final Audio117723 activity;
	
	/** Audio item providing the fallback title and extra fields to display. */
	final AudioItem item;
}
