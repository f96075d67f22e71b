/*
 * Unit tests for Playlist navigation, shuffle order, identity comparisons, the builder, playlist
 * files and duration formatting. The list helper builds in-memory playlists of asset items
 * numbered from 0. The next helper sets a repeat mode and a start index, steps once and returns
 * where it landed, so each navigation assertion reads as a from-to pair. The builder tests draw on
 * the app's resource arrays and assets. For expansion they use a local HTTP server serving an M3U
 * and a PLS file, which the builder fetches and splices into the track list.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	private static Playlist list(String id, int size) {
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < size; i++) {
			// Items differ only by their index, and their descriptions are null.
			items.add(new AudioItem("t" + i + ".mp3", "T" + i, null, TrackType.ASSET));
		}
		return new Playlist(id, "p", null, null, items);
	}

	/**
	 * Changes the given playlist in place, so each call resets the mode and index before stepping.
	 */
	private static int next(Playlist p, RepeatMode mode, NextReason reason, int from) {
		p.setRepeatMode(mode);
		p.setCurrentIndex(from);
		p.moveNext(reason);
		return p.getCurrentIndex();
	}

	@Test
	public void manualSkipMovesOnAndWrapsUnderEveryRepeatMode() {
		Playlist p = list("A/p", 3);
		for (RepeatMode mode : RepeatMode.values()) {
			assertEquals(1, next(p, mode, NextReason.MANUAL, 0));
			// A manual skip from the last item wraps to the first whatever the repeat mode.
			assertEquals(0, next(p, mode, NextReason.MANUAL, 2));
		}
	}

	@Test
	public void finishedTrackFollowsTheRepeatMode() {
		Playlist p = list("A/p", 3);
		assertEquals(1, next(p, RepeatMode.OFF, NextReason.FINISHED, 0));
		p.setCurrentIndex(2);
		// With repeat off, a finished last track goes nowhere: moveNext returns false and the
		// index stays 2.
		assertFalse(p.moveNext(NextReason.FINISHED));
		assertEquals(2, p.getCurrentIndex());
		// ONE_TRACK keeps the same index when a track finishes.
		assertEquals(1, next(p, RepeatMode.ONE_TRACK, NextReason.FINISHED, 1));
		assertEquals(0, next(p, RepeatMode.ALL_TRACKS, NextReason.FINISHED, 2));
		// On an empty playlist moveNext returns false, even for a manual skip.
		assertFalse(list("A/p", 0).moveNext(NextReason.MANUAL));
	}

	@Test
	public void previousStepsBackAndWrapsToTheLast() {
		Playlist p = list("A/p", 3);
		p.setCurrentIndex(2);
		p.movePrevious();
		assertEquals(1, p.getCurrentIndex());
		p.setCurrentIndex(0);
		p.movePrevious();
		assertEquals(2, p.getCurrentIndex());
	}

	@Test
	public void shuffleKeepsEveryItemOnceAndTheCurrentOne() {
		Playlist p = list("A/p", 20);
		p.setCurrentIndex(7);
		p.setPlayOrder(PlayOrder.SHUFFLE);
		// Shuffling keeps index 7 as the current track.
		p.shuffle();
		assertEquals(7, p.getCurrentIndex());
		List<Integer> played = new ArrayList<Integer>();
		// Twenty manual steps over twenty items visit each item once and come back to 7, so the
		// shuffle order forms a single cycle.
		for (int i = 0; i < 20; i++) {
			played.add(p.getCurrentIndex());
			p.moveNext(NextReason.MANUAL);
		}
		assertEquals(7, p.getCurrentIndex());
		Set<Integer> distinct = new HashSet<Integer>(played);
		assertEquals(20, distinct.size());
		List<Integer> inOrder = new ArrayList<Integer>();
		for (int i = 0; i < 20; i++) {
			inOrder.add((7 + i) % 20);
		}
		// In list order the walk from 7 would be 7, 8 … 19, 0 … 6, and the shuffled walk must
		// differ from it.
		assertFalse(played.equals(inOrder));
		// previous walks the same shuffle order back
		p.movePrevious();
		// After the 20 steps the list is back at 7, so stepping back lands on the last item
		// visited, played.get(19).
		assertEquals(played.get(19), Integer.valueOf(p.getCurrentIndex()));
		// with shuffle off again, next and previous go by the list
		p.setPlayOrder(PlayOrder.SEQUENTIAL);
		// In list order a manual next from 19 wraps to 0, and previous from 0 wraps back to 19.
		assertEquals(0, next(p, RepeatMode.OFF, NextReason.MANUAL, 19));
		p.movePrevious();
		assertEquals(19, p.getCurrentIndex());

		// a list built in shuffle order comes shuffled
		Playlist built = new PlaylistBuilder("A/p", "p").add(p.getFiles()).add(p.getTracks())
				.add(p.getTrackTypes()).setPlayOrder(PlayOrder.SHUFFLE).build();
		Playlist unshuffled = list("A/p", 20);
		unshuffled.setPlayOrder(PlayOrder.SHUFFLE);
		assertFalse(built.hasSameOrder(unshuffled));
	}

	@Test
	public void matchesIsSameAsAndHasSameOrder() {
		Playlist a = list("A/p", 20);
		Playlist b = list("A/p", 20);
		Playlist shorter = list("A/p", 2);
		assertTrue(a.matches(b) && a.isSameAs(b));
		// matches holds for the same id even when the track count differs, while isSameAs also
		// requires the same tracks; matches(null) is false.
		assertTrue(a.matches(shorter));
		assertFalse(a.isSameAs(shorter));
		assertFalse(a.matches(list("B/p", 20)) || a.isSameAs(list("B/p", 20)) || a.matches(null));

		assertTrue(a.hasSameOrder(b));
		a.setPlayOrder(PlayOrder.SHUFFLE);
		// Switching one of two equal lists to shuffle makes their orders differ.
		assertFalse(a.hasSameOrder(b));
		// each list put into shuffle order gets its own
		b.setPlayOrder(PlayOrder.SHUFFLE);
		assertFalse(a.hasSameOrder(b));
		assertTrue(a.hasSameOrder(a));
	}

	@Test
	public void builderReadsTheArraysOfEachActivity() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int[][] arrays = {
				{ R.array.Audio117723_track_files, R.array.Audio117723_track_titles,
						R.array.Audio117723_track_descriptions, R.array.Audio117723_track_types },
				{ R.array.Audio117725_track_files, R.array.Audio117725_track_titles,
						R.array.Audio117725_track_descriptions, R.array.Audio117725_track_types } };
		String[] paths = { "Audio117723/playlist_573749_495624_117723", "Audio117725/playlist_573749_495624_117725" };
		for (int k = 0; k < 2; k++) {
			int[] res = arrays[k];
			Playlist p = new PlaylistBuilder(context).setPath(paths[k])
					.setTrackResources(context, res[0], res[1], res[2], res[3])
					.setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC).setPlayOrder(PlayOrder.SHUFFLE)
					.setRepeatMode(RepeatMode.ALL_TRACKS).setOwner("owner").build();
			// These arrays need no expansion, so the builder yields the three tracks exactly as
			// listed.
			assertFalse(Playlist.isExpandable(context, res[3], res[0]));
			assertEquals(3, p.size());
			// The folder is the part of the path before the slash; the first 11 characters here
			// are that part.
			assertEquals(paths[k].substring(0, 11), p.getFolder());
			assertEquals(PlayOrder.SHUFFLE, p.getPlayOrder());
			assertEquals(RepeatMode.ALL_TRACKS, p.getRepeatMode());
			// A list built in shuffle order still starts at index 0.
			assertEquals(0, p.getCurrentIndex());
			assertEquals("Track 1", p.getItem(0).getTitle());
			for (int i = 0; i < 3; i++) {
				AudioItem item = p.getItem(i);
				assertTrue(item.isAsset() && !item.getTrackType().isLiveStream());
				// open throws if the asset is missing, so this checks that each track file exists
				// under folder/uri.
				context.getAssets().open(p.getFolder() + "/" + item.getUri()).close();
			}
		}
	}

	@Test
	public void expansionFetchesRemotePlaylistFiles() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The server is bound on create, so its port is known before start.
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The M3U has a live entry with length -1 and a relative song.mp3 with a blank title; the
		// PLS has one relative entry with its own title.
		String[][] files = { { "radio.m3u", "#EXTM3U\n#EXTINF:-1,Live One\n" + base + "live\n#EXTINF:187,\nsong.mp3\n" },
				{ "more.pls", "[playlist]\nNumberOfEntries=1\nFile1=other.mp3\nTitle1=Other\nLength1=60\n" } };
		for (String[] file : files) {
			byte[] body = file[1].getBytes("UTF-8");
			server.createContext("/" + file[0], exchange -> {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
		}
		server.start();
		try {
			Playlist p = new PlaylistBuilder("A/p", "p").description("d").add(new String[] { "a.mp3" })
					.add(list("A/p", 1).getTracks()).add(new TrackType[] { TrackType.ASSET })
					.add(new String[] { base + "radio.m3u", base + "more.pls" }, new String[] { "Radio", "More" },
							new String[] { "r", "m" }, new String[] { "PLAYLIST", "PLAYLIST" })
					.build();
			assertEquals(4, p.size());
			assertEquals("a.mp3", p.getUriAt(0));
			assertEquals("T0", p.getItem(0).getTitle());
			// The EXTINF length of -1 turns the first M3U entry into a live stream titled "Live
			// One".
			assertEquals(base + "live", p.getUriAt(1));
			assertEquals("Live One", p.getItem(1).getTitle());
			assertTrue(p.getItem(1).getTrackType().isLiveStream());
			// The relative song.mp3 is resolved against the server base, and because its EXTINF
			// title is blank it takes the title of the playlist entry, "Radio".
			assertEquals(base + "song.mp3", p.getUriAt(2));
			assertEquals("Radio", p.getItem(2).getTitle());
			assertTrue(p.getItem(2).isCacheable() && p.getItem(2).hasShareableUri());
			assertEquals(base + "other.mp3", p.getUriAt(3));
			assertEquals("Other", p.getItem(3).getTitle());
			assertEquals("A", p.getFolder());

			PlaylistBuilder missing = new PlaylistBuilder("A/p", "p").add(new String[] { base + "gone.m3u" },
					new String[] { "x" }, new String[] { "x" }, new String[] { "PLAYLIST" });
			// A playlist URL the server does not serve makes build return null.
			assertNull(missing.build());
			PlaylistBuilder cancelled = new PlaylistBuilder("A/p", "p");
			// After cancel, build returns null and the builder reports that it was cancelled.
			cancelled.cancel();
			assertNull(cancelled.build());
			assertTrue(cancelled.isCancelled());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void playlistFileSavesAndLoadsWithItsTimestamp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Playlist p = new PlaylistBuilder("A/p", "p").description("d")
				.add(new String[] { "a.mp3", "http://h/s" }, new String[] { "A", "S" }, new String[] { "x", "y" },
						new String[] { "ASSET", "SHOUTCAST" })
				.build();
		PlaylistFile saved = new PlaylistFile(p);
		long before = System.currentTimeMillis();
		saved.save(context, "test.json");
		// save stamps the file with the time of saving, which is at least the time read just
		// before.
		assertTrue(saved.timestamp >= before);

		PlaylistFile loaded = new PlaylistFile();
		loaded.load(context, "test.json");
		assertFalse(loaded.isFailed() || loaded.isCancelled());
		// The timestamp survives the round trip through the file.
		assertEquals(saved.timestamp, loaded.timestamp);
		Playlist back = loaded.toPlaylist(context);
		assertTrue(back.isSameAs(p));
		assertEquals("d", back.getDescription());
		assertEquals("y", back.getItem(1).getDescription());

		// Loading a missing file throws FileNotFoundException.
		try {
			new PlaylistFile().load(context, "none.json");
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void durationFormat() {
		assertEquals("0:00", DurationFormatter.format(0));
		// Negative durations format as zero.
		assertEquals("0:00", DurationFormatter.format(-1));
		// 187999 ms is cut down to 187 s, shown as 3:07, so seconds are truncated and not rounded.
		assertEquals("3:07", DurationFormatter.format(187999));
		// 3723000 ms is 1 h 2 min 3 s, which shows the hours field in front.
		assertEquals("1:02:03", DurationFormatter.format(3723000));
	}
}
