/*
 * Actions a Playback is asked about through Playback.supports; only SEEK_TO exists.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/** What a playback may or may not allow: a live stream cannot seek. */
enum PlaybackAction {
	SEEK_TO
}
