/*
 * Only AUTOMATIC exists; a null policy makes PlaylistBuilder expand in build().
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/** When the remote playlist files of a playlist are expanded: by the manager, on its own. */
public enum PlaylistExpandPolicy {
	AUTOMATIC
}
