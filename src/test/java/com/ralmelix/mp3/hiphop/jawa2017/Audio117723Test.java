/*
 * Robolectric tests that drive the Audio117723 screen end to end against its real services and a
 * local HTTP server. setUp starts the server, which answers the status page from the changeable
 * page field and a fixed audio body, wires the services through ServiceHost and opens the screen
 * once both service references are set. Helpers click views, choose context menu groups for rows,
 * fake the playlist manager's broadcasts and build remote playlists, and each test then waits with
 * host.runUntil for the asynchronous effect it checks. tearDown stops the server, so each test
 * runs against a new one.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The first screen as the app joins it: its list, controls, menus, dialogs and services. */
@RunWith(RobolectricTestRunner.class)
public class Audio117723Test {
	/**
	 * Prefix of the manager's action names: managerSays appends "broadcast." and the answer, and
	 * the recreation test drops the trailing dot to get the preferences name.
	 */
	private static final String MANAGER = "com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.";

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceHost host;
	private AudioService player;
	private ActivityController<Audio117723> controller;
	private Audio117723 screen;
	private HttpServer server;
	/**
	 * The field is volatile because the server's handler thread reads it while a test thread
	 * changes it; the figures are current, status, peak, max, unique, bitrate and title.
	 */
	private volatile String page = "<html><body>12,1,30,100,9,128,Song A</body></html>";
	/**
	 * The count rises on the server thread and is read by the test thread.
	 */
	private volatile int pageRequests;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", ex -> answer(ex, page.getBytes("UTF-8"), "text/html"));
		server.createContext("/song.mp3", ex -> answer(ex, new byte[4096], "audio/mpeg"));
		server.start();
		host = new ServiceHost();
		// The AudioService returned here is the player that every test checks against.
		player = host.wireScreens();
		// setup takes the activity through create, start and resume before open waits for its
		// services.
		open(Robolectric.buildActivity(Audio117723.class).setup());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void answer(HttpExchange ex, byte[] body, String type) throws IOException {
		// Only status page requests are counted, so a test can tell whether the page was asked for
		// again.
		if (ex.getRequestURI().getPath().equals("/7.html")) {
			pageRequests++;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// A fixed length taken from the body lets clients read to the end without chunked
		// transfer.
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void open(ActivityController<Audio117723> started) {
		controller = started;
		screen = controller.get();
		// Tests start only once both service connections have delivered their service objects.
		host.runUntil(() -> (screen.audioService != null) && (screen.audioCacheService != null));
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private boolean shows(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		host.runUntil(() -> true);
	}

	/** Chooses the context menu entry of a group for a row, as a long press does. */
	private void context(int group, int row) {
		// The item id carries the row and the group id selects the action, the same as a context
		// menu entry chosen on a long press.
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		assertTrue(screen.onContextItemSelected(item));
	}

	private void tapRow(int row) {
		ListView list = screen.getListView();
		list.performItemClick(list.getChildAt(row), row, row);
		// The wait ends only when the player plays and its current index is the tapped row.
		host.runUntil(() -> player.isPlaying() && (player.getPlaylist().getCurrentIndex() == row));
	}

	/** The manager's broadcast, with the playlist it hands over; an ERROR is one of expanding. */
	private void managerSays(String answer, Playlist playlist) {
		// The playlist is set on the manager first, so it is in place when the broadcast is
		// handled.
		Audio117723_PlaylistManager.setCurrentPlaylist(playlist);
		app.sendBroadcast(new Intent(MANAGER + "broadcast." + answer).addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.STATUS", "ERROR_EXPANDING"));
		// Idling the main looper delivers the broadcast before the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Playlist remote(TrackType type, String... uris) {
		AudioItem[] items = new AudioItem[uris.length];
		for (int i = 0; i < uris.length; i++) {
			// Item n gets the title "Remote n" and the description "Remote track n".
			items[i] = new AudioItem(uris[i], "Remote " + (i + 1), "Remote track " + (i + 1), type);
		}
		return new Playlist("remote", "Remote", "", Audio117723.class.getName(), Arrays.asList(items));
	}

	private Dialog trackInfo(int row) {
		context(6, row);
		host.runUntil(() -> screen.showingTrackInfo);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void opensWithItsThreeTracksAndBindsItsServices() {
		ListView list = screen.getListView();
		// Three rows are the tracks of the screen's own playlist.
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("Track " + (i + 1), text(list.getChildAt(i), R.id.row_title));
		}
		assertSame(screen.currentPlaylist, player.getPlaylist());
		assertTrue(shows(R.id.play));
		assertFalse(shows(R.id.pause));

		controller.pause().stop();
		// Stopping the screen unbinds both its connections, the player and the cache.
		assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
		assertFalse(screen.serviceBound || screen.cacheBound);
	}

	@Test
	public void aRowTapPlaysThatTrack() {
		// With nothing playing, the menu entry only shows a toast.
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		assertEquals("No track is playing", ShadowToast.getTextOfLatestToast());
		tapRow(1);
		assertTrue(shows(R.id.pause));
		assertFalse(shows(R.id.play));
		assertEquals("Track 2", text(screen.getWindow().getDecorView(), R.id.track_title));
		assertEquals("3:00", text(screen.getWindow().getDecorView(), R.id.time_total));
		// the menu goes to the track that plays
		ShadowToast.reset();
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		assertEquals(0, ShadowToast.shownToastCount());
		// With a track playing, no toast appears and the list selects the playing row.
		assertEquals(1, screen.getListView().getSelectedItemPosition());
	}

	@Test
	public void controlsDriveTheServiceOnThisPlaylist() {
		tapRow(0);
		click(R.id.next);
		host.runUntil(() -> player.getPlaylist().getCurrentIndex() == 1 && player.isPlaying());
		assertEquals("Track 2", text(screen.getWindow().getDecorView(), R.id.track_title));
		click(R.id.prev);
		host.runUntil(() -> player.getPlaylist().getCurrentIndex() == 0 && player.isPlaying());

		click(R.id.pause);
		assertEquals(PlayerState.Paused, player.getState());
		assertTrue(shows(R.id.play));
		// paused, the elapsed time blinks
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());

		click(R.id.play);
		host.runUntil(() -> player.isPlaying());
		assertTrue(shows(R.id.pause));
		assertTrue(shows(R.id.time_current));
	}

	@Test
	public void controlsWithoutTheServiceOnThisPlaylist() {
		Playlist other = remote(TrackType.REMOTE_FILE, url("/song.mp3"));
		player.setPlaylist(other);
		// The index is taken before the clicks, so next and previous can be checked against it.
		int index = screen.currentPlaylist.getCurrentIndex();

		// next and previous move the screen's own place only
		click(R.id.next);
		assertEquals(index + 1, screen.currentPlaylist.getCurrentIndex());
		click(R.id.prev);
		assertEquals(index, screen.currentPlaylist.getCurrentIndex());
		assertSame(other, player.getPlaylist());
		assertFalse(player.isPlaying());

		// play hands the service this playlist
		click(R.id.play);
		host.runUntil(() -> player.isPlaying());
		assertSame(screen.currentPlaylist, player.getPlaylist());
		assertTrue(shows(R.id.pause));
	}

	@Test
	public void stopFromTheMenu() {
		tapRow(0);
		shadowOf(screen).clickMenuItem(R.id.stop);
		host.runUntil(() -> player.getState() == PlayerState.Stopped);
		assertTrue(shows(R.id.play));
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.track_title));
	}

	@Test
	public void seekingMovesThePlayer() {
		tapRow(0);
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		// A change made by the user to 60000 ms should seek the player to the one-minute mark.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.getPosition() >= 60000);
		assertEquals("1:00", text(screen.getWindow().getDecorView(), R.id.time_current));

		// the progress follows the player each second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(bar.getProgress() >= 61000);
	}

	@Test
	public void shuffleAndRepeatAreRememberedAndShown() {
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SHUFFLE, player.getPlaylist().getPlayOrder());
		assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(((ImageView) screen.findViewById(
				R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());

		// Repeat goes from off to one track, to all tracks, back to off and to one track again, so
		// four clicks end on one track.
		String[] toasts = { "Repeating the current song", "Repeating all songs", "Repeat is off",
				"Repeating the current song" };
		for (String toast : toasts) {
			click(R.id.indicator_repeat_box);
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		assertEquals(RepeatMode.ONE_TRACK, player.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(((ImageView) screen.findViewById(
				R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());

		// Destroying the screen and opening a new one shows that both modes are stored and
		// restored.
		controller.pause().stop().destroy();
		open(Robolectric.buildActivity(Audio117723.class).setup());
		assertEquals(PlayOrder.SHUFFLE, screen.currentPlaylist.getPlayOrder());
		assertEquals(RepeatMode.ONE_TRACK, screen.currentPlaylist.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(((ImageView) screen.findViewById(
				R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(((ImageView) screen.findViewById(
				R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
		// the options menu, as the window makes it, checks both
		Menu menu = new MenuBuilder(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
		shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
		assertEquals(PlayOrder.SEQUENTIAL, screen.currentPlaylist.getPlayOrder());
	}

	@Test
	public void trackInfoOfAnAsset() {
		Dialog dialog = trackInfo(0);
		assertTrue(dialog.isShowing());
		assertEquals("Track 1", text(dialog.getWindow().getDecorView(), R.id.title_text));
		assertEquals("Track 1 of the playlist", text(dialog.getWindow().getDecorView(), R.id.description_text));
		assertNull(screen.trackInfoItem);
		assertNull(screen.metadataTask);
	}

	@Test
	public void trackInfoOfALiveStreamAndOfOneWithoutAStatusPage() {
		String stream = url("/live");
		managerSays("PLAYLIST_LOADED", remote(TrackType.SHOUTCAST, stream));
		AlertDialog dialog = (AlertDialog) trackInfo(0);
		View info = dialog.getWindow().getDecorView();
		String lines = System.getProperty("line.separator");
		// The title shows the item title, then a blank line, then the song title from the status
		// page.
		assertEquals("Remote 1" + lines + lines + "Song A", text(info, R.id.title_text));
		// 12 and 9 are the current and unique listener figures from the page field.
		assertTrue(text(info, R.id.shoutcast_text).contains("Listeners: 12 (9 unique)"));
		assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
		// the stream the info is about plays
		host.runUntil(() -> player.isPlaying());
		assertEquals(stream, player.getCurrentItem().getUri());

		// a server with no status page is remembered and not asked again
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.showingTrackInfo);
		// The page now holds no figures, so the next fetch finds no Shoutcast statistics.
		page = "<html><body>no status</body></html>";
		context(6, 0);
		// The screen records the stream that had no usable status page.
		host.runUntil(() -> stream.equals(screen.lastBadHtml));
		// the spinner stays until the user cancels it
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(screen.metadataTask);
		// The count is taken before the second request; an unchanged count afterwards shows that
		// the page was not fetched again.
		int asked = pageRequests;
		trackInfo(0);
		assertEquals(asked, pageRequests);
		assertEquals("Remote 1", screen.trackInfoTitle);
		assertEquals("", screen.trackInfoShoutcast);
	}

	@Test
	public void trackInfoWithoutATrackShowsTheErrorToast() {
		screen.showDialog(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setsRingtoneNotificationAndAlarm() {
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		// Groups 1 to 3 set the ringtone, the notification sound and the alarm in that order, each
		// from a different row.
		for (int group = 1; group <= 3; group++) {
			int type = types[group - 1];
			context(group, group - 1);
			host.runUntil(() -> RingtoneManager.getActualDefaultRingtoneUri(app, type) != null);
		}
	}

	@Test
	public void ringtoneRefusals() {
		// With storage removed, setting a sound is refused with a toast before any work starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		context(3, 0);
		assertEquals("Cannot set the alarm sound: no external storage", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// A device without phone hardware refuses the ringtone.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		context(1, 0);
		assertEquals("This device has no phone to ring", ShadowToast.getTextOfLatestToast());

		managerSays("PLAYLIST_LOADED", remote(TrackType.SHOUTCAST, url("/live")));
		// Started services are cleared so that the null check afterwards proves the refusal
		// started none.
		shadowOf(app).clearStartedServices();
		context(2, 0);
		assertEquals("Cannot set a live stream as the notification sound", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void sharesFromTheContextMenuAndTheOptionsMenu() {
		// Group 4 shares row 1, whose title is "Track 2".
		context(4, 1);
		Intent shared = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("Listening to Track 2", shared.getStringExtra(Intent.EXTRA_TEXT));

		tapRow(2);
		shadowOf(screen).clickMenuItem(R.id.share);
		assertEquals("Listening to Track 3", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void contextPlayPauseStopAndRewind() {
		// Groups 14 to 18 play, pause, resume, stop and rewind the row, as the waits after each
		// one show.
		context(14, 1);
		host.runUntil(() -> player.isPlaying() && (player.getPlaylist().getCurrentIndex() == 1));
		context(16, 1);
		host.runUntil(() -> player.getState() == PlayerState.Paused);
		context(15, 1);
		host.runUntil(() -> player.isPlaying());
		// Seeking to 30 seconds first makes the rewind show up as a smaller position.
		player.seekTo(30000);
		context(18, 1);
		assertTrue(player.getPosition() < 30000);
		context(17, 1);
		host.runUntil(() -> player.getState() == PlayerState.Stopped);
	}

	@Test
	public void contextDownloadsCancelAndDelete() {
		String song = url("/song.mp3");
		managerSays("PLAYLIST_LOADED", remote(TrackType.REMOTE_FILE, song));
		AudioCacheService cache = screen.audioCacheService;
		// Group 12 only downloads, so the player must stay idle.
		context(12, 0);
		host.runUntil(() -> cache.getStatus(song) == CacheStatus.DOWNLOADED);
		File file = new File(cache.getFilePath(song));
		assertTrue(file.exists());
		assertFalse(player.isPlaying());

		// one already downloaded plays at once
		context(11, 0);
		host.runUntil(() -> player.isPlaying());
		assertEquals(song, player.getCurrentItem().getUri());

		// Group 19 deletes the downloaded file.
		context(19, 0);
		host.runUntil(() -> !file.exists());

		// on its next start the screen marks the track that plays in the cache
		controller.pause().stop().start().resume();
		host.runUntil(() -> cache.getStatus(song) == CacheStatus.PLAYING);

		// a cancel asks the downloader to stop a running download
		cache.setStatus(song, CacheStatus.DOWNLOADING);
		context(13, 0);
		Intent cancel = shadowOf(app).getNextStartedService();
		assertEquals("com.example.mp3.hiphop.jawa2017.FileDownloader.action.CANCEL", cancel.getAction());
	}

	@Test
	public void appliesTheManagersAnswers() {
		Playlist loaded = remote(TrackType.REMOTE_FILE, url("/song.mp3"), url("/song.mp3?2"));
		managerSays("PLAYLIST_LOADED", loaded);
		assertSame(loaded, screen.currentPlaylist);
		assertEquals(2, screen.getListView().getAdapter().getCount());
		assertSame(loaded, player.getPlaylist());
		// and has it saved
		host.runUntil(() -> new File(app.getFilesDir(), "Audio117723_playlist.json").exists());

		// not loaded: the screen has the list expanded from its arrays
		managerSays("PLAYLIST_NOT_LOADED", null);
		host.runUntil(() -> (screen.currentPlaylist != loaded) && (screen.currentPlaylist != null));
		assertEquals(3, screen.getListView().getAdapter().getCount());
		assertSame(screen.currentPlaylist, player.getPlaylist());

		Bundle state = new Bundle();
		managerSays("PLAYLIST_NOT_LOADED", null);
		controller.saveInstanceState(state);
		// After NOT_LOADED the saved flag asks for progress once the action is ready; after ERROR
		// it is false.
		assertTrue(state.getBoolean("StartProgressWhenActionReady"));
		managerSays("ERROR", screen.currentPlaylist);
		controller.saveInstanceState(state);
		assertFalse(state.getBoolean("StartProgressWhenActionReady"));
	}

	@Test
	public void recreationWhileTheTrackInfoAndTheListLoad() {
		context(6, 0);
		// The manager's stored status reads LOADING, so the recreated screen finds the load still
		// running.
		app.getSharedPreferences(MANAGER.substring(0, MANAGER.length() - 1), 0).edit()
				.putString("STATUS", "LOADING").commit();
		// the shown progress dialog is kept in the saved state and restored with it
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		ServiceHost.withShownDialog(state, 3, ShadowDialog.getLatestDialog());
		controller.pause().stop().destroy();
		open(Robolectric.buildActivity(Audio117723.class).setup(state));
		host.runUntil(() -> screen.showingTrackInfo);
		// The playlist stays null while the load is still marked as running.
		assertNull(screen.currentPlaylist);
		assertEquals("Track 1", screen.trackInfoTitle);
	}

	@Test
	public void recreationKeepsTheTrackInfoAndTheStatusText() {
		tapRow(1);
		trackInfo(0);
		// Recreation must bring back both the info dialog and the playing track's title.
		controller.recreate();
		screen = controller.get();
		host.runUntil(() -> screen.audioService != null);
		assertTrue(screen.showingTrackInfo);
		assertEquals("Track 1", screen.trackInfoTitle);
		assertEquals("Track 1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title_text));
		assertEquals("Track 2", text(screen.getWindow().getDecorView(), R.id.track_title));
		assertNotNull(screen.statusText);
	}
}
