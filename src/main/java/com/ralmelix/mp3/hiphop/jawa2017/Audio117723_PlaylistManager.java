/*
 * Binds the base playlist manager to one name, used both for its actions and for its stored
 * status, and to a static playlist field. The static helpers read that stored status from any
 * ContextWrapper, so a screen can ask for it without an instance.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.ContextWrapper;

/**
 * The playlist manager of Audio117723. It does the jobs of Audio117725_PlaylistManager under its
 * own actions and broadcasts, and keeps its own stored status and current playlist, so the two
 * screens never read each other's.
 */
public class Audio117723_PlaylistManager extends Audio117725_PlaylistManager {
	/**
	 * Static, so every instance and the static helpers share one playlist for the life of the
	 * process.
	 */
	private static Playlist currentPlaylist;

	private static final String NAME = "com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager";

	public Audio117723_PlaylistManager() {
		super("Audio117723_PlaylistManager", NAME, NAME);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		return readStatus(context, NAME);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// For example, LOADING and EXPANDING give true, and SAVING gives false.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	Playlist current() {
		return currentPlaylist;
	}

	@Override
	void setCurrent(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
