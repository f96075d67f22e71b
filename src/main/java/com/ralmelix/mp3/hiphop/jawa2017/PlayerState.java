/*
 * The four player states a Playlist records; it starts at Stopped.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/** State of the player, as the service broadcasts it by name. */
public enum PlayerState {
	Preparing, Playing, Paused, Stopped
}
