/*
 * Tests the playlist manager services by building one for each request intent and calling
 * onHandleIntent directly on the test thread, then reading the answer from the last broadcast the
 * application recorded. Each manager answers under its own name prefix and keeps its current
 * playlist in static state, so @Before clears both managers' playlists to keep tests apart.
 * Playlist files are written with PlaylistFile from the Audio117725 resource arrays into the app's
 * files directory, where LOAD reads them back and reports FRESH, STALE or NOT_FOUND.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Action and broadcast names are this prefix plus ".action." or ".broadcast."; extras use the
	 * separate EXTRA prefix, which the 117723 manager reads too.
	 */
	private static final String NAME = "com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager";
	private static final String EXTRA = "com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.";
	private static final String PATH = "Audio117725/playlist_573749_495624_117725";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void noCurrentPlaylists() {
		// The current playlists are static, so without this a playlist set in one test would still
		// be there in the next.
		Audio117725_PlaylistManager.setCurrentPlaylist(null);
		Audio117723_PlaylistManager.setCurrentPlaylist(null);
	}

	private Intent request(String action, String filename) {
		Intent intent = new Intent(NAME + ".action." + action);
		// A null filename sends the action with no FILENAME extra, as CANCEL needs.
		return filename == null ? intent : intent.putExtra(EXTRA + "FILENAME", filename);
	}

	/** Runs the request through a new manager of the given type and returns the last broadcast. */
	private Intent handle(Class<? extends Audio117725_PlaylistManager> type, Intent intent) {
		// onHandleIntent runs synchronously here, so every broadcast it sends has been recorded
		// before the list is read below.
		Robolectric.buildService(type, intent).create().get().onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws if nothing was broadcast; every request under test is expected to answer.
		return sent.get(sent.size() - 1);
	}

	private Playlist arraysPlaylist() {
		return new PlaylistBuilder(app).setPath(PATH).setTrackResources(app, R.array.Audio117725_track_files,
				R.array.Audio117725_track_titles, R.array.Audio117725_track_descriptions,
				R.array.Audio117725_track_types).build();
	}

	private Playlist saved(String filename) throws Exception {
		Playlist playlist = arraysPlaylist();
		// save stamps the file with the time of saving, so a LOAD right afterwards finds it fresh.
		new PlaylistFile(playlist).save(app, filename);
		return playlist;
	}

	@Test
	public void loadOfAFreshFileAnswersLoadedWithThePlaylist() throws Exception {
		Playlist playlist = saved("fresh.json");

		Intent answer = handle(Audio117725_PlaylistManager.class, request("LOAD", "fresh.json"));

		assertEquals(NAME + ".broadcast.PLAYLIST_LOADED", answer.getAction());
		assertEquals("fresh.json", answer.getStringExtra(EXTRA + "FILENAME"));
		assertTrue(Audio117725_PlaylistManager.getCurrentPlaylist().isSameAs(playlist));
		assertEquals(PlaylistStatus.FRESH, Audio117725_PlaylistManager.readStatus(app));
	}

	@Test
	public void loadOfADayOldOrMissingFileAnswersNotLoadedWithTheReason() throws Exception {
		saved("old.json");
		File file = new File(app.getFilesDir(), "old.json");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// Backdates the stored timestamp by 25 hours, more than a day, which LOAD reports as
		// STALE.
		json.put("timestamp", System.currentTimeMillis() - 25 * 3600 * 1000L);
		Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

		Intent stale = handle(Audio117725_PlaylistManager.class, request("LOAD", "old.json"));
		assertEquals(NAME + ".broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
		assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
		// A stale file is not taken up as the current playlist.
		assertNull(Audio117725_PlaylistManager.getCurrentPlaylist());

		Intent missing = handle(Audio117725_PlaylistManager.class, request("LOAD", "none.json"));
		assertEquals(NAME + ".broadcast.PLAYLIST_NOT_LOADED", missing.getAction());
		assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void expandFromTheArraysSavesTheFileThatLoadReads() {
		// Built from a path alone with no tracks, so EXPAND has to fill it from the array resource
		// ids passed as extras.
		Playlist raw = new PlaylistBuilder(app).setPath(PATH).setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC).build();
		Audio117725_PlaylistManager.setCurrentPlaylist(raw);
		Intent expand = request("EXPAND", "expanded.json")
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio117725_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio117725_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio117725_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio117725_track_types)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);

		// With SAVE_AFTER_EXPANDING the manager sends PLAYLIST_EXPANDED and then PLAYLIST_SAVED,
		// which puts the expanded broadcast second to last.
		assertEquals(NAME + ".broadcast.PLAYLIST_SAVED", handle(Audio117725_PlaylistManager.class, expand).getAction());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent expanded = sent.get(sent.size() - 2);
		assertEquals(NAME + ".broadcast.PLAYLIST_EXPANDED", expanded.getAction());
		assertEquals(PATH, expanded.getStringExtra(EXTRA + "PLAYLIST_ID"));
		Playlist playlist = Audio117725_PlaylistManager.getCurrentPlaylist();
		assertEquals(3, playlist.getTracks().size());

		// Clearing the current playlist first shows that the LOAD below reads the saved file and
		// not the playlist held in memory.
		Audio117725_PlaylistManager.setCurrentPlaylist(null);
		assertEquals(NAME + ".broadcast.PLAYLIST_LOADED",
				handle(Audio117725_PlaylistManager.class, request("LOAD", "expanded.json")).getAction());
		assertTrue(Audio117725_PlaylistManager.getCurrentPlaylist().isSameAs(playlist));
	}

	@Test
	public void expandWithoutACurrentPlaylistAnswersErrorExpanding() {
		// No current playlist was set, so there is nothing to expand.
		Intent answer = handle(Audio117725_PlaylistManager.class, request("EXPAND", "expanded.json"));

		assertEquals(NAME + ".broadcast.ERROR", answer.getAction());
		assertEquals("ERROR_EXPANDING", answer.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void saveWritesTheCurrentPlaylistOrAnswersErrorSaving() throws Exception {
		// With no current playlist there is nothing to save.
		Intent none = handle(Audio117725_PlaylistManager.class, request("SAVE", "saved.json"));
		assertEquals(NAME + ".broadcast.ERROR", none.getAction());
		assertEquals("ERROR_SAVING", none.getStringExtra(EXTRA + "STATUS"));

		Playlist playlist = arraysPlaylist();
		Audio117725_PlaylistManager.setCurrentPlaylist(playlist);
		Intent answer = handle(Audio117725_PlaylistManager.class, request("SAVE", "saved.json"));

		assertEquals(NAME + ".broadcast.PLAYLIST_SAVED", answer.getAction());
		// readStatus returns the status the manager stored: SAVED after a save, FRESH after a
		// successful load.
		assertEquals(PlaylistStatus.SAVED, Audio117725_PlaylistManager.readStatus(app));
		PlaylistFile file = new PlaylistFile();
		file.load(app, "saved.json");
		assertTrue(file.toPlaylist(app).isSameAs(playlist));
	}

	@Test
	public void cancelDuringALoadKeepsTheCurrentPlaylist() throws Exception {
		saved("fresh.json");
		Intent load = request("LOAD", "fresh.json");
		Audio117725_PlaylistManager manager = Robolectric.buildService(Audio117725_PlaylistManager.class, load).create().get();

		// CANCEL reaches onStartCommand before the pending LOAD is handled, so the load answers
		// CANCELLED_LOADING and does not take up the file.
		manager.onStartCommand(request("CANCEL", null), 0, 1);
		manager.onHandleIntent(load);

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent answer = sent.get(sent.size() - 1);
		assertEquals(NAME + ".broadcast.ERROR", answer.getAction());
		assertEquals("CANCELLED_LOADING", answer.getStringExtra(EXTRA + "STATUS"));
		assertNull(Audio117725_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void audio117723ManagerAnswersUnderItsOwnNameWithItsOwnStatusAndPlaylist() throws Exception {
		Playlist playlist = saved("fresh.json");
		// The 117723 manager is addressed by its own action prefix but reads the same EXTRA names
		// and the same file.
		Intent load = new Intent("com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.action.LOAD")
				.putExtra(EXTRA + "FILENAME", "fresh.json");

		assertEquals("com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.broadcast.PLAYLIST_LOADED",
				handle(Audio117723_PlaylistManager.class, load).getAction());
		assertTrue(Audio117723_PlaylistManager.getCurrentPlaylist().isSameAs(playlist));
		assertEquals(PlaylistStatus.FRESH, Audio117723_PlaylistManager.readStatus(app));
		// Loading in one manager leaves the other's playlist and status untouched.
		assertNull(Audio117725_PlaylistManager.getCurrentPlaylist());
		assertEquals(PlaylistStatus.UNKNOWN, Audio117725_PlaylistManager.readStatus(app));
		// the 117725 request names are not the 117723 manager's
		handle(Audio117723_PlaylistManager.class, request("LOAD", "none.json"));
		assertEquals(PlaylistStatus.FRESH, Audio117723_PlaylistManager.readStatus(app));
	}
}
