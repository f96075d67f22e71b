package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * A running background fetch of track information, held by the activity so it
 * can be cancelled when the dialog is dismissed or the activity goes away.
 */
interface TrackInfoTask {
	/** Cancels the fetch; its listener is then not called. */
	boolean cancel(boolean mayInterruptIfRunning);
}
