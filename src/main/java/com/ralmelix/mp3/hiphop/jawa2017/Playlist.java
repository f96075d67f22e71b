/*
 * Holds a fixed list of AudioItems with a current index, and moves that index through either list
 * order or a shuffled permutation kept in the order array. position() maps the current track to
 * its place in the active order and trackAt() maps a place back to a track, so moveNext and
 * movePrevious work the same way for both orders. Repeat mode and the FINISHED or MANUAL reason
 * decide whether the end of the list stops or wraps. The comparison methods tell apart the same
 * id, the same tracks and the same order, and checkState guards the main-thread rule.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current track, a play order (with its shuffle order), a repeat
 * mode and the player's state. Its id is the path "folder/name", and the folder is the asset
 * folder of its tracks. Not thread-safe: it is used on the main thread.
 */
public class Playlist {
	final String id;
	final String name;
	final String description;
	final String owner;
	final List<AudioItem> items;

	/** order[k] is the index of the k-th track played in shuffle order; other orders go by the list. */
	private int[] order;
	/**
	 * Stays -1 only for an empty list: the constructor picks 0 otherwise, and every later write
	 * goes through an index check or trackAt.
	 */
	private int currentIndex;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, String name, String description, String owner, List<AudioItem> items) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.owner = owner;
		this.items = items;
		// Starts as the identity permutation, so shuffle order and list order agree until the
		// first shuffle; its length is fixed from the list's size here.
		this.order = new int[items.size()];
		for (int k = 0; k < order.length; k++) {
			order[k] = k;
		}
		this.currentIndex = items.isEmpty() ? -1 : 0;
	}

	/** True when the types array names a remote playlist file that has an entry in the files array. */
	static boolean isExpandable(Context context, int typesRes, int filesRes) {
		String[] types = context.getResources().getStringArray(typesRes);
		int files = context.getResources().getStringArray(filesRes).length;
		// Only the first min(types, files) entries are checked, so a type with no file entry never
		// counts; valueOf throws IllegalArgumentException for a name that is not a TrackType.
		for (int i = 0; i < types.length && i < files; i++) {
			if (TrackType.valueOf(types[i]) == TrackType.PLAYLIST) {
				return true;
			}
		}
		return false;
	}

	/** Playlists are shared with the service without locks: they may only be touched on the main thread. */
	static void checkState() {
		// Looper.myLooper() is null on a thread that has no looper, which also fails this check.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Playlist used off the main thread");
		}
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	String getDescription() {
		return description;
	}

	/** The part of the id before its last '/', or "" when it has none. */
	String getFolder() {
		// For an id of "music/rap/best" the folder is "music/rap"; an id of "best" or a null id
		// gives "".
		int slash = (id == null) ? -1 : id.lastIndexOf('/');
		return (slash < 0) ? "" : id.substring(0, slash);
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return (index >= 0) && (index < items.size());
	}

	boolean isCurrentIndex(int index) {
		// False whenever the current index is -1, since -1 is never a valid index.
		return isValidIndex(index) && (index == currentIndex);
	}

	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getUriAt(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			// Returns the first match, so with duplicate items the earliest index wins.
			if (AudioItem.isSameItem(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// A null uri never matches, so it always yields -1 after scanning the list.
			if ((uri != null) && uri.equals(items.get(i).getUri())) {
				return i;
			}
		}
		return -1;
	}

	/** -1 when there is no current track. */
	int getCurrentIndex() {
		return currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/** An invalid index is ignored. */
	void setCurrentIndex(int index) {
		if (isValidIndex(index)) {
			currentIndex = index;
		}
	}

	PlayOrder getPlayOrder() {
		return playOrder;
	}

	/** A list put into shuffle order gets a new shuffle order. */
	void setPlayOrder(PlayOrder playOrder) {
		// Only the switch into SHUFFLE reshuffles; setting SHUFFLE again keeps the existing order,
		// and leaving SHUFFLE keeps the array untouched for later.
		if ((playOrder == PlayOrder.SHUFFLE) && (this.playOrder != PlayOrder.SHUFFLE)) {
			shuffle();
		}
		this.playOrder = playOrder;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	PlayerState getPlayerState() {
		return playerState;
	}

	void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	/** New random shuffle order that starts with the current track. */
	void shuffle() {
		// Example: four tracks with current index 2 give rest [0, 1, 3], shuffled to say [3, 0,
		// 1], so order becomes [2, 3, 0, 1]. On an empty list both steps do nothing.
		List<Integer> rest = new ArrayList<Integer>();
		for (int i = 0; i < order.length; i++) {
			if (i != currentIndex) {
				rest.add(i);
			}
		}
		Collections.shuffle(rest, new Random());
		int k = 0;
		if (currentIndex >= 0) {
			// Putting the current track first means moving forward visits every other track before
			// the end of the order is reached.
			order[k++] = currentIndex;
		}
		for (int i : rest) {
			order[k++] = i;
		}
	}

	/**
	 * Moves to the next track in the play order. A finished track is played again under ONE_TRACK
	 * and ends the list at its last track under OFF; a manual skip always moves, and the end of
	 * the list wraps round to its start.
	 *
	 * @return false when there is no next track to play
	 */
	boolean moveNext(NextReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		if ((reason == NextReason.FINISHED) && (repeatMode == RepeatMode.ONE_TRACK)) {
			// The current index is left unchanged, so the caller plays the same track again.
			return true;
		}
		// Example in list order with five tracks and current index 4: k becomes 5, which equals
		// the length; FINISHED under OFF returns false, while MANUAL or ALL_TRACKS wraps to place
		// 0.
		int k = position() + 1;
		if (k == order.length) {
			if ((reason == NextReason.FINISHED) && (repeatMode == RepeatMode.OFF)) {
				return false;
			}
			k = 0;
		}
		currentIndex = trackAt(k);
		return true;
	}

	/** Moves to the previous track in the play order; the first wraps round to the last. */
	boolean movePrevious() {
		if (items.isEmpty()) {
			return false;
		}
		int k = position() - 1;
		// Example with order [2, 3, 0, 1] and current track 2: the position is 0, k becomes -1 and
		// wraps to place 3, so the new current track is 1.
		currentIndex = trackAt((k < 0) ? order.length - 1 : k);
		return true;
	}

	/** Place of the current track in the play order (0 when there is none). */
	private int position() {
		if (playOrder == PlayOrder.SHUFFLE) {
			for (int k = 0; k < order.length; k++) {
				if (order[k] == currentIndex) {
					return k;
				}
			}
			// A current index missing from the order, such as -1, is treated as place 0.
			return 0;
		}
		// In list order the place equals the index; -1 is clamped so that moving forward lands on
		// place 1.
		return Math.max(currentIndex, 0);
	}

	/** Index of the track at place k of the play order: the inverse of position(). */
	private int trackAt(int k) {
		return (playOrder == PlayOrder.SHUFFLE) ? order[k] : k;
	}

	/** Same playlist (the same id), though perhaps another copy or another expansion of it. */
	boolean matches(Playlist playlist) {
		// A null id never matches, not even another playlist whose id is also null.
		return (playlist != null) && (id != null) && id.equals(playlist.id);
	}

	/** Same playlist with the same tracks in the same places. */
	boolean isSameAs(Object other) {
		// Compares item by item with AudioItem.isSameItem; order state and the current index are
		// not compared.
		if (!(other instanceof Playlist) || !matches((Playlist) other)) {
			return false;
		}
		List<AudioItem> others = ((Playlist) other).items;
		if (others.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSameItem(items.get(i), others.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** Same play order and, when shuffled, the same shuffle order. */
	boolean hasSameOrder(Playlist playlist) {
		// Two playlists both in list order match whatever their order arrays hold; the arrays are
		// compared only when shuffled.
		return (playlist != null) && (playOrder == playlist.playOrder)
				&& ((playOrder != PlayOrder.SHUFFLE) || Arrays.equals(order, playlist.order));
	}

	/** The URI of each track, in list order. */
	String[] getFiles() {
		String[] files = new String[items.size()];
		for (int i = 0; i < files.length; i++) {
			files[i] = items.get(i).getUri();
		}
		return files;
	}

	/** The tracks, whose titles and descriptions go with getFiles() place by place. */
	List<AudioItem> getTracks() {
		// Returns the list this playlist holds, not a copy.
		return items;
	}

	/** The type of each track, in list order. */
	TrackType[] getTrackTypes() {
		TrackType[] types = new TrackType[items.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = items.get(i).getTrackType();
		}
		return types;
	}
}
