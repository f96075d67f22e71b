package com.ralmelix.mp3.hiphop.jawa2017;

import android.graphics.Color;

/** Reads colours written as "#rrggbb" or "#aarrggbb". */
final class ColorParser {
	/** Throws IllegalArgumentException for a string that is no colour. */
	static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
