/*
 * Collects parallel lists of files, titles, descriptions and types through the add forms or
 * setTrackResources, then build() turns them into a Playlist with the chosen order and repeat
 * mode. During build, PLAYLIST entries are fetched and replaced by their .m3u or .pls entries
 * unless the policy is AUTOMATIC. A volatile TaskState goes from PENDING to RUNNING to FINISHED,
 * FAILED or CANCELLED, and cancel() from another thread is checked before each entry and once more
 * before returning.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a playlist. The context form reads the four track arrays of an activity (files, titles,
 * descriptions, types; types are TrackType names) under a path "folder/name". The id/name form
 * takes entries with add(...) and expands them: each remote playlist file (.m3u or .pls) is
 * fetched over HTTP and replaced by its entries, a negative length marking a live stream.
 */
public class PlaylistBuilder {
	private String id;
	private String name;
	private String description;
	private String owner;
	private PlaylistExpandPolicy expandPolicy;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<String> files = new ArrayList<String>();
	private final List<String> titles = new ArrayList<String>();
	private final List<String> descriptions = new ArrayList<String>();
	private final List<TrackType> types = new ArrayList<TrackType>();
	/**
	 * Volatile so that a cancel() made on another thread is seen by the build loop.
	 */
	private volatile TaskState state = TaskState.PENDING;

	/** The context form; the playlist is named by setPath. */
	PlaylistBuilder(Context context) {
	}

	/** The id/name form, used to expand an existing playlist. */
	PlaylistBuilder(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The id is the path; its last part is the name. */
	PlaylistBuilder setPath(String path) {
		this.id = path;
		// Example: "music/rap" gives the name "rap"; a path with no '/' gives lastIndexOf -1, so
		// the name is the whole path.
		this.name = path.substring(path.lastIndexOf('/') + 1);
		return this;
	}

	PlaylistBuilder setTrackResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
		Resources res = context.getResources();
		// The four arrays must be parallel: add indexes titles, descriptions and types by the
		// files array, so a shorter one throws ArrayIndexOutOfBoundsException.
		return add(res.getStringArray(filesRes), res.getStringArray(titlesRes),
				res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
	}

	PlaylistBuilder setExpandPolicy(PlaylistExpandPolicy expandPolicy) {
		this.expandPolicy = expandPolicy;
		return this;
	}

	PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	PlaylistBuilder setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	PlaylistBuilder description(String description) {
		this.description = description;
		return this;
	}

	/** Files, their tracks and their types are added place by place, as a playlist gives them. */
	PlaylistBuilder add(String[] files) {
		for (String file : files) {
			this.files.add(file);
		}
		return this;
	}

	/**
	 * Only titles and descriptions are taken here; URIs and types come from the other two add
	 * forms.
	 */
	PlaylistBuilder add(List<AudioItem> tracks) {
		for (AudioItem track : tracks) {
			titles.add(track.getTitle());
			descriptions.add(track.getDescription());
		}
		return this;
	}

	PlaylistBuilder add(TrackType[] types) {
		for (TrackType type : types) {
			this.types.add(type);
		}
		return this;
	}

	/** Entries from four parallel arrays; the files array sets their number. */
	PlaylistBuilder add(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; i < files.length; i++) {
			this.files.add(files[i]);
			this.titles.add(titles[i]);
			this.descriptions.add(descriptions[i]);
			// valueOf throws IllegalArgumentException for a name that is not a TrackType.
			this.types.add(TrackType.valueOf(types[i]));
		}
		return this;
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

	/** May be called from another thread; build() then stops before the next entry and gives null. */
	void cancel() {
		state = TaskState.CANCELLED;
	}

	/**
	 * Builds the playlist; the id/name form fetches each remote playlist file.
	 *
	 * @return null when cancelled or when a playlist file could not be fetched
	 */
	Playlist build() {
		// A builder cancelled before it starts returns null without touching the network.
		if (isCancelled()) {
			return null;
		}
		state = TaskState.RUNNING;
		List<AudioItem> items = new ArrayList<AudioItem>();
		try {
			for (int i = 0; i < files.size(); i++) {
				if (state == TaskState.CANCELLED) {
					return null;
				}
				// AUTOMATIC leaves playlist files to the playlist manager, which builds again to expand them
				if ((types.get(i) == TrackType.PLAYLIST) && (expandPolicy != PlaylistExpandPolicy.AUTOMATIC)) {
					// A null expand policy also expands here. The fetched entries fall back to
					// this entry's title and take its description.
					expand(files.get(i), titles.get(i), descriptions.get(i), items);
				} else {
					items.add(new AudioItem(files.get(i), titles.get(i), descriptions.get(i), types.get(i)));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
			return null;
		}
		Playlist playlist = new Playlist(id, name, description, owner, items);
		// Setting SHUFFLE on this fresh playlist shuffles right away, with track 0 first since the
		// current index starts at 0.
		playlist.setPlayOrder(playOrder);
		playlist.setRepeatMode(repeatMode);
		// A cancel that arrives after the loop still wins: the state stays CANCELLED and null is
		// returned instead of the built playlist.
		if (state == TaskState.RUNNING) {
			state = TaskState.FINISHED;
		}
		return (state == TaskState.CANCELLED) ? null : playlist;
	}

	/**
	 * Adds the entries of the .m3u or .pls file at url. An entry keeps its own title, else takes
	 * the playlist entry's; a negative length (#EXTINF:-1, LengthN=-1) makes it a live stream.
	 */
	private void expand(String url, String title, String description, List<AudioItem> items) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connect and read are each limited to 15 seconds; a timeout surfaces as an IOException
		// and fails the build.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		// file, title and length of each entry, by its number in a .pls or its place in a .m3u
		Map<String, String[]> entries = new LinkedHashMap<String, String[]>();
		try {
			// Any status other than 200 is turned into an IOException.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			// The file is read as .m3u until a "[playlist]" header line, in any case, switches it
			// to .pls for all later lines.
			boolean pls = false;
			String[] next = new String[3];
			for (String line; (line = reader.readLine()) != null;) {
				line = line.trim();
				Matcher m = PLS_LINE.matcher(line);
				if (line.equalsIgnoreCase("[playlist]")) {
					pls = true;
				} else if (pls && m.matches()) {
					// Keys are the entry numbers, so "File2=a.mp3" and "Title2=Song" both fill
					// entries["2"] as [a.mp3, Song, null]; insertion order follows each number's
					// first appearance, not its value.
					if (!entries.containsKey(m.group(2))) {
						entries.put(m.group(2), new String[3]);
					}
					String key = m.group(1).toLowerCase();
					// The regex allows only file, title or length, so anything not file or title
					// is the length slot 2.
					entries.get(m.group(2))[key.equals("file") ? 0 : key.equals("title") ? 1 : 2] = m.group(3);
				} else if (!pls && line.regionMatches(true, 0, "#EXTINF:", 0, 8)) {
					// Example: "#EXTINF:-1,Live Mix" gives length "-1" and title "Live Mix"; with
					// no comma the title is null.
					String[] info = line.substring(8).split(",", 2);
					next[2] = info[0].trim();
					next[1] = (info.length > 1) ? info[1].trim() : null;
				} else if (!pls && !line.isEmpty() && !line.startsWith("#")) {
					// Any other non-empty line that is not a comment is the track, which takes the
					// pending EXTINF info and is keyed by the count so far; a fresh array keeps
					// that info from leaking into the next track.
					next[0] = line;
					entries.put(String.valueOf(entries.size()), next);
					next = new String[3];
				}
			}
		} finally {
			// Runs on success and on error alike, before any entry is turned into an item.
			connection.disconnect();
		}
		for (String[] e : entries.values()) {
			// A .pls number that has a title or length but no file is skipped.
			if (e[0] != null) {
				// A relative entry such as b.mp3 resolves against the playlist's own URL, so it
				// lands in the same folder on the same host; a malformed one throws
				// MalformedURLException, an IOException.
				items.add(new AudioItem(new URL(new URL(url), e[0]).toString(),
						((e[1] == null) || e[1].isEmpty()) ? title : e[1], description,
						((e[2] != null) && e[2].startsWith("-")) ? TrackType.SHOUTCAST : TrackType.REMOTE_FILE));
			}
		}
	}

	/**
	 * Case-insensitive: "File1=", "FILE1=" and "file1=" all match, with group 3 taking everything
	 * after '='.
	 */
	private static final Pattern PLS_LINE = Pattern.compile("(?i)(file|title|length)(\\d+)=(.*)");
}
