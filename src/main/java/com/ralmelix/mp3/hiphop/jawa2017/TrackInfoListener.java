package com.ralmelix.mp3.hiphop.jawa2017;

/** Receives the Shoutcast statistics of a live stream, or the reason there are none. */
interface TrackInfoListener {
	/** Called on the UI thread with the statistics read from the stream's status page. */
	void onInfoLoaded(ShoutcastStats info);

	/**
	 * Called on the UI thread when no statistics could be read for the stream URI: -1 and -3
	 * when the server gives no Shoutcast status page, -2 when the page could not be fetched.
	 */
	void onError(String uri, int code);
}
