/*
 * Tells Playlist.moveNext whether repeat modes apply; only FINISHED is held back by them.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/** Why a playlist moves on: the user skipped, or the track finished playing. */
public enum NextReason {
	MANUAL, FINISHED
}
