/*
 * Builds four lookup tables that give each listed constant of PlayOrder, PlaylistStatus,
 * PlayerState and RepeatMode a case number, indexed by the constant's ordinal. Each array is sized
 * by its enum's values().length, so any constant not assigned here reads 0.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Lookup tables that map enum constants to the case numbers used by
 * switch statements over those enums.
 */
final class SwitchMaps {
	/**
	 * Sized at declaration; the other three arrays are created inside the static block, each just
	 * before its own slots are filled.
	 */
	static final int[] playOrder = new int[PlayOrder.values().length];
	static final int[] playlistStatus;
	static final int[] playerState;
	static final int[] repeatMode;

	static {
		// If a constant no longer resolves at run time, NoSuchFieldError is caught, its slot stays
		// 0, and class initialization still completes.
		try {
			playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		playlistStatus = new int[PlaylistStatus.values().length];
		try {
			playlistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		playerState = new int[PlayerState.values().length];
		try {
			playerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			playerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			// For example, PlayerState.Paused maps to case 4.
			playerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		repeatMode = new int[RepeatMode.values().length];
		try {
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
