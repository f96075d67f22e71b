/*
 * Single player type, returned by PodcastPreferences.getPlayerType for every context.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/** How the player gets its tracks; its ordinal travels as the PLAYER_TYPE extra. */
public enum PlayerType {
	STREAM
}
