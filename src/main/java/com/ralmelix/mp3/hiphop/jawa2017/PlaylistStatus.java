/*
 * Grouped by stage: loading outcomes, then expanding, then saving, each with its own cancel or
 * error value; UNKNOWN comes first.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/** Last status of the playlist manager, stored and broadcast by name. */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING, EXPANDING, EXPANDED,
	CANCELLED_EXPANDING, ERROR_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
