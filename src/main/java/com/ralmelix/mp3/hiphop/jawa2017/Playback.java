/*
 * Bundles a MediaPlayer with the AudioItem it plays and a streaming flag, and answers whether a
 * seek is allowed before seekTo is forwarded to the player.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.media.MediaPlayer;

/**
 * One track loaded into a MediaPlayer: the player, its item and where the sound comes from.
 */
final class Playback {
	/** A live stream has no position to seek to. */
	final boolean supports(PlaybackAction action) {
		// SEEK_TO is the only action that can ever be supported, and only when the item's track
		// type is not a live stream.
		return (action == PlaybackAction.SEEK_TO) && !item.getTrackType().isLiveStream();
	}

	final void seekTo(int position) {
		player.seekTo(position);
	}

	/** Constructs a new playback of the item on the given player. */
	Playback(MediaPlayer player, AudioItem item, boolean streaming) {
		this.player = player;
		this.item = item;
		this.streaming = streaming;
	}

	final MediaPlayer player;

	/** Track being played. */
	final AudioItem item;

	/** True when the sound comes over the network rather than from a file or an asset. */
	final boolean streaming;
}
