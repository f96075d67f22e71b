/*
 * Serialises a Playlist's id, name, description, owner and tracks, plus a save time, to JSON in a
 * private app file, and reads it back into a new Playlist. load and save move a volatile TaskState
 * through RUNNING to FINISHED or FAILED, turning JSON and enum errors into IOExceptions. A cancel
 * from another thread is checked between read chunks.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's files directory, with the time it was saved. Another
 * thread may set the state to CANCELLED; a load then stops short of reading the playlist.
 */
class PlaylistFile {
	/** Milliseconds since the epoch at which the file was saved. */
	long timestamp;
	/**
	 * Volatile because another thread may set CANCELLED while load is reading.
	 */
	volatile TaskState state = TaskState.PENDING;
	/**
	 * Null until the constructor supplies a playlist or a load finishes.
	 */
	private Playlist playlist;

	PlaylistFile() {
	}

	PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isFailed() {
		return state == TaskState.FAILED;
	}

	/** @throws java.io.FileNotFoundException when no such file was saved */
	void load(Context context, String filename) throws IOException {
		// A cancelled load returns without throwing, so callers must check isCancelled rather than
		// rely on an exception.
		if (isCancelled()) {
			return;
		}
		state = TaskState.RUNNING;
		try (InputStream in = context.openFileInput(filename)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Cancellation is checked between 8 KiB chunks, so a cancelled load stops after at
			// most one more read.
			for (int n; (n = in.read(buffer)) > 0 && !isCancelled();) {
				bytes.write(buffer, 0, n);
			}
			if (isCancelled()) {
				return;
			}
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			List<AudioItem> items = new ArrayList<AudioItem>();
			JSONArray tracks = json.getJSONArray("tracks");
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				// Missing uri, title or description become null, but type is required; an unknown
				// type name throws IllegalArgumentException, which the catch below wraps.
				items.add(new AudioItem(track.optString("uri", null), track.optString("title", null),
						track.optString("description", null), TrackType.valueOf(track.getString("type"))));
			}
			// The timestamp is required, so a file without one fails with a JSONException.
			timestamp = json.getLong("timestamp");
			// Play order, repeat mode and the current track are never saved, so a loaded playlist
			// starts in list order with repeat off at track 0.
			playlist = new Playlist(json.optString("id", null), json.optString("name", null),
					json.optString("description", null), json.optString("owner", null), items);
			state = TaskState.FINISHED;
		} catch (JSONException | IllegalArgumentException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/** Writes the playlist, stamped with the current time. */
	void save(Context context, String filename) throws IOException {
		// Unlike load, save never checks for cancellation and needs the playlist given to the
		// constructor or read by an earlier load.
		state = TaskState.RUNNING;
		// MODE_PRIVATE replaces any file already saved under this name.
		try (FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("type", item.getTrackType().name()));
			}
			// The stored timestamp is the same value kept in the field, so after a save both
			// agree.
			timestamp = System.currentTimeMillis();
			JSONObject json = new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
					.put("name", playlist.getName()).put("description", playlist.getDescription())
					.put("owner", playlist.owner).put("tracks", tracks);
			out.write(json.toString().getBytes("UTF-8"));
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/**
	 * The context is not read; this returns null until a playlist is given or loaded.
	 */
	Playlist toPlaylist(Context context) {
		return playlist;
	}
}
