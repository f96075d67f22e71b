/*
 * Stateless static helper that turns milliseconds into a clock-style string.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/** Formats a track time in milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
final class DurationFormatter {
	private DurationFormatter() {
	}

	/** A negative time shows as "0:00". */
	static String format(long ms) {
		long s = Math.max(ms, 0) / 1000;
		// Example: 3,725,000 ms gives s = 3725, shown as 1:02:05; 65,000 ms gives 1:05.
		return (s >= 3600) ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
				: String.format("%d:%02d", s / 60, s % 60);
	}
}
