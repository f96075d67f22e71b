package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Listener that receives decoded track metadata and updates the activity's
 * track information dialog with title, artist, album and year details.
 */
final class MetadataLoadedCallback implements MetadataListener {
	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		activity.removeDialog(Audio117723.GET_TRACK_INFO_IN_PROGRESS_DIALOG);
		Audio117723.clearTrackInfoItem(activity);
		// The title always comes from the item, never from metadata, so it shows even when
		// extraction yields nothing.
		activity.trackInfoTitle = item.getTitle();
		// A null metadata sets artist, album and year to empty strings rather than null.
		if (metadata != null) {
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio117723.scrollTrackInfoToTop(activity);
		activity.showingTrackInfo = true;
		// clearTrackInfoTask runs after the scroll reset and before dialog 2 is shown.
		Audio117723.clearTrackInfoTask(activity);
		activity.showDialog(Audio117723.TRACK_INFO_DIALOG);
	}
	
	/** Constructs a new instance bound to the given activity and audio item context. */
	MetadataLoadedCallback(Audio117723 a, AudioItem i) {
		this.activity = a;
		this.item = i;
	}
	
	/** Activity that owns the dialog and view elements populated by this callback. */
	final Audio117723 activity;
	
	/** Audio item providing the title and extra fields for display. */
	final AudioItem item;
}
