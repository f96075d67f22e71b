/*
 * Single settings lookup: the context is not read, and every call returns PlayerType.STREAM.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Context;

/** The screens' player settings. */
final class PodcastPreferences {
	/** The player type handed to AudioService: streaming, the only type the app has. */
	static PlayerType getPlayerType(Context context) {
		return PlayerType.STREAM;
	}
}
