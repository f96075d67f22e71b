/*
 * Two-state flag for the player's audio focus, with no partial or ducked state.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/** Whether the player holds the audio focus. */
enum FocusState {
	NoFocus, Focused
}
