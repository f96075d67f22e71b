/*
 * SEQUENTIAL follows list order; SHUFFLE follows Playlist's shuffled order array.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/** Order in which a playlist moves between its tracks. */
public enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
