package com.ralmelix.mp3.hiphop.jawa2017;

/** Receives the metadata of a media file once it has been read. */
interface MetadataListener {
	/** Called on the UI thread with the metadata, possibly {@link TrackMetadata#empty()}. */
	void onMetadataLoaded(TrackMetadata metadata);
}
