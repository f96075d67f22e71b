/*
 * Immutable value holding one reading of a Shoutcast status page, with one getter per figure. A
 * single shared instance, all zeros with a blank title, marks that there is no reading.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * The seven figures of a Shoutcast server's status page (7.html), in the
 * page's order: current listeners, stream status, peak listeners, max
 * listeners, unique listeners, bitrate and song title.
 */
final class ShoutcastStats {
	/** Stands for no statistics; callers compare against it by identity. */
	private static final ShoutcastStats EMPTY = new ShoutcastStats(0, 0, 0, 0, 0, 0, "");

	/**
	 * Every call returns the same object, which is what makes the identity comparison against it
	 * work.
	 */
	static ShoutcastStats empty() {
		return EMPTY;
	}

	/** Constructs a new instance holding the page's figures. */
	ShoutcastStats(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		// Figures are stored exactly as given, with no range checks, so zero or negative values
		// pass through unchanged.
		this.currentListeners = currentListeners;
		this.streamStatus = streamStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * Listeners connected when the page was read, as opposed to the peak, maximum and unique
	 * counts.
	 */
	int getCurrentListeners() {
		return currentListeners;
	}

	/** Non-zero while the source is connected and the stream is on air. */
	int getStreamStatus() {
		return streamStatus;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	/**
	 * Listener limit of the server, the largest number it accepts at once.
	 */
	int getMaxListeners() {
		return maxListeners;
	}

	/**
	 * Distinct listeners, which can be lower than the current count when one listener holds
	 * several connections.
	 */
	int getUniqueListeners() {
		return uniqueListeners;
	}

	/** Bitrate in kbit/s. */
	int getBitrate() {
		return bitrate;
	}

	/** Title of the song playing now; never null. */
	String getSongTitle() {
		return songTitle;
	}

	private final int currentListeners;
	private final int streamStatus;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;
}
