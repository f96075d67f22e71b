/*
 * Names the four kinds of playlist entry; only SHOUTCAST counts as a live stream.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Kind of a playlist entry, named in the track types arrays: an audio file in the app's assets,
 * a remote audio file, a live Shoutcast stream, or a remote playlist file (.m3u/.pls) that
 * expansion replaces by its entries.
 */
public enum TrackType {
	ASSET, REMOTE_FILE, SHOUTCAST, PLAYLIST;

	boolean isLiveStream() {
		// REMOTE_FILE and PLAYLIST both return false, even though both are fetched over the
		// network.
		return this == SHOUTCAST;
	}
}
