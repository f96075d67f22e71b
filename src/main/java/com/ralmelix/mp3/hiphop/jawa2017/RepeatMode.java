/*
 * OFF stops after the last track; ONE_TRACK replays; ALL_TRACKS wraps.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/** What a playlist does when a track finishes. */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
