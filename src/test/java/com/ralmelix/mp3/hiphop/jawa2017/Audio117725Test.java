/*
 * Drives the Audio117725 activity under Robolectric against a local HTTP server and services wired
 * through ServiceHost. The tests check that list taps, playback controls, the seek bar, the
 * shuffle and repeat indicators, context menu groups, sharing, track info dialogs and playlist
 * manager broadcasts reach the playing service and show back on screen. setUp starts the server,
 * wires the services, builds the activity and waits until the screen is bound to both the audio
 * and the cache service, so every test starts from a bound screen. Service replies arrive
 * asynchronously, so each action is followed by host.runUntil on a condition. The release latch
 * holds the slow audio route until a test or tearDown opens it.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

/** The second screen as the app joins it: its list, controls, menus, track info and manager. */
@RunWith(RobolectricTestRunner.class)
public class Audio117725Test {
	/**
	 * P is the prefix joined to the action and extra names of broadcasts and intents. MANAGER adds
	 * the playlist manager's nested name for its actions and broadcasts.
	 */
	private static final String P = "com.example.mp3.hiphop.jawa2017.";
	private static final String MANAGER = P + "Audio117725.PlaylistManager.";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A latch cannot close again once opened, so each test instance gets a fresh one. Opening it
	 * lets every /slow response finish.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private ServiceHost host;
	private AudioService player;
	private ActivityController<Audio117725> controller;
	private Audio117725 screen;
	private HttpServer server;
	/**
	 * This is the body served at /7.html. It is volatile because the server's handler thread reads
	 * it while the test thread swaps it.
	 */
	private volatile byte[] page;
	/**
	 * This is incremented on the server's thread and read on the test thread. It lets a test tell
	 * whether the status page was fetched again.
	 */
	private volatile int pageRequests;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, and url() reads the port back, so no test
		// hard-codes one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// HttpServer matches contexts by path prefix, so /song1.mp3, /song2.mp3 and /slow.mp3 all
		// route to these handlers.
		server.createContext("/song", ex -> serve(ex, false));
		server.createContext("/slow", ex -> serve(ex, true));
		// The page is answered with whatever page holds at request time. page must be set before a
		// request arrives, or page.length throws.
		server.createContext("/7.html", ex -> {
			pageRequests++;
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		// The services are wired before the activity is built, so binding during setup() finds
		// them. player is the audio service the tests inspect.
		host = new ServiceHost();
		player = host.wireScreens();
		controller = Robolectric.buildActivity(Audio117725.class).setup();
		screen = controller.get();
		// Binding completes asynchronously, so the tests cannot start until both service
		// references are set.
		host.runUntil(() -> screen.audioService != null && screen.cacheService != null);
	}

	@After
	public void tearDown() {
		// Opening the latch frees any /slow handler still waiting, so it is not left blocked for
		// up to ten seconds after the server stops.
		release.countDown();
		server.stop(0);
	}

	/** An audio file; slow stops after the first part until released. */
	private void serve(HttpExchange ex, boolean slow) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		// The handler declares 20000 bytes but first writes only 1000 and flushes, so the client
		// sees the start of the body. A slow route then waits up to 10 s before the other 19000
		// bytes; 1000 + 19000 = 20000 matches the declared length.
		ex.sendResponseHeaders(200, 20000);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(new byte[1000]);
			out.flush();
			if (slow) {
				release.await(10, TimeUnit.SECONDS);
			}
			out.write(new byte[19000]);
		} catch (InterruptedException e) {
			// The handler may only throw IOException, so an interrupted wait is wrapped in one.
			throw new IOException(e);
		}
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Gives the screen a list of these tracks (uri, title, type each). */
	private void tracks(String... fields) {
		// Fields come in triples, so 6 fields give n = 2; a stray seventh field would be dropped
		// by the integer division.
		int n = fields.length / 3;
		// The four rows are URIs, titles, descriptions made as "About " plus the title, and types.
		String[][] a = new String[4][n];
		for (int i = 0; i < n; i++) {
			a[0][i] = fields[3 * i];
			a[1][i] = fields[3 * i + 1];
			a[2][i] = "About " + fields[3 * i + 1];
			a[3][i] = fields[3 * i + 2];
		}
		screen.playlist = new PlaylistBuilder("test", "Test").add(a[0], a[1], a[2], a[3]).build();
		// Replacing the field alone is not enough; setupList rebinds the list view to the new
		// playlist.
		screen.setupList(screen.getListView());
	}

	private void context(int group, int position) {
		// The item id is the row position and the group id selects the action. The screen must
		// report the item handled, and one runUntil pass then lets any posted work run.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		assertTrue(screen.onContextItemSelected(item));
		host.runUntil(() -> true);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		host.runUntil(() -> true);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A row of the track info dialog. */
	private String info(int id) {
		// This reads the most recent dialog, so it only works while the track info dialog is the
		// latest one shown.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	private boolean shows(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private int imageOf(int id) {
		// getCreatedFromResId gives the drawable's resource id, so tests compare against
		// R.drawable values rather than bitmaps.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The last broadcast sent with this action. */
	private Intent broadcast(String action) {
		// The loop scans every broadcast sent so far and keeps the last match. It returns null if
		// the action was never sent.
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	private String sharedText() {
		// getNextStartedActivity consumes the intent, so each call checks exactly one share.
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void opensWithItsThreeTracksAndARowTapPlaysIt() {
		// setup() has already built the list from the three bundled tracks before any tap.
		assertEquals(3, screen.getListView().getAdapter().getCount());
		assertEquals("Track 3", ((AudioItem) screen.getListView().getAdapter().getItem(2)).getTitle());
		assertTrue(shows(R.id.play));
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		// With nothing playing, the menu item only shows a toast.
		assertEquals("No track is playing", ShadowToast.getTextOfLatestToast());

		// A null view still routes to the screen's item click handler. Row 1 is Track 2.
		screen.getListView().performItemClick(null, 1, 1);
		host.runUntil(() -> player.isPlaying());
		assertTrue(screen.playlist.matches(player.getPlaylist()));
		assertEquals("Track 2", player.getNowPlayingText());
		assertTrue(shows(R.id.pause));
		assertFalse(shows(R.id.play));
		assertEquals("Track 2", text(R.id.track_title));
		// the menu goes to the track that plays
		ShadowToast.reset();
		shadowOf(screen).clickMenuItem(R.id.goto_current_track);
		assertEquals(0, ShadowToast.shownToastCount());
		// Row 1, the playing Track 2, becomes the selected row.
		assertEquals(1, screen.getListView().getSelectedItemPosition());
	}

	@Test
	public void controlsActOnTheServiceOnlyWhileItHoldsThisPlaylist() {
		// the service on another screen's list: next and previous only move this list's track
		Playlist other = new PlaylistBuilder(app).setPath("Audio117723/playlist_573749_495624_117723")
				.setTrackResources(app, R.array.Audio117723_track_files, R.array.Audio117723_track_titles,
						R.array.Audio117723_track_descriptions, R.array.Audio117723_track_types).build();
		player.setPlaylist(other);
		click(R.id.next);
		// The index moves 0 to 1 and back to 0 on the screen's own list. The service keeps the
		// other list and stays idle.
		assertEquals(1, screen.playlist.getCurrentIndex());
		click(R.id.prev);
		assertEquals(0, screen.playlist.getCurrentIndex());
		assertSame(other, player.getPlaylist());
		assertFalse(player.isPlaying());

		// play hands the service this list
		click(R.id.play);
		host.runUntil(() -> player.isPlaying());
		assertEquals("Track 1", text(R.id.track_title));
		click(R.id.next);
		// statusText follows the service's now-playing text, so waiting on it confirms that the
		// track change arrived.
		host.runUntil(() -> player.isPlaying() && "Track 2".equals(screen.statusText));
		click(R.id.prev);
		host.runUntil(() -> player.isPlaying() && "Track 1".equals(screen.statusText));
		click(R.id.pause);
		host.runUntil(() -> player.isPaused());
		assertTrue(shows(R.id.play));
		// the time of a paused track blinks
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(shows(R.id.time_current));
		click(R.id.play);
		host.runUntil(() -> player.isPlaying());
		assertTrue(shows(R.id.pause));
		assertTrue(shows(R.id.time_current));

		// stop from the menu
		shadowOf(screen).clickMenuItem(R.id.stop);
		host.runUntil(() -> player.getState() == PlayerState.Stopped);
		assertTrue(shows(R.id.play));
		// A stop clears the title and resets the time to 0:00.
		assertEquals("", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void draggingTheSeekBarSeeksThePlayer() {
		screen.getListView().performItemClick(null, 0, 0);
		host.runUntil(() -> player.isPlaying());
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertTrue(bar.isEnabled());
		// The bar's max is the track length in ms: 180000 ms is 3:00.
		assertEquals(180000, bar.getMax());
		// Calling the listener with fromUser true acts as a drag to 65000 ms. The player may land
		// slightly off, hence the 100 ms tolerance.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 65000, true);
		host.runUntil(() -> player.getPosition() >= 65000);
		assertEquals(65000, player.getPosition(), 100);
		// 65000 ms is 65 s, shown as 1:05.
		assertEquals("1:05", text(R.id.time_current));
		// a change made by the screen itself does not seek
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 0, false);
		assertEquals(65000, player.getPosition(), 100);
	}

	@Test
	public void shuffleAndRepeatAreShownAndRemembered() {
		click(R.id.indicator_shuffle_box);
		assertEquals(R.drawable.ic_indicator_shuffle_on, imageOf(R.id.indicator_shuffle));
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SHUFFLE, screen.playlist.getPlayOrder());

		// Each tap steps repeat from OFF to ONE_TRACK, then ALL_TRACKS, then back to OFF. The
		// arrays hold the expected icon and mode after taps one to three.
		int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all, R.drawable.ic_indicator_repeat_off};
		RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
		for (int i = 0; i < 3; i++) {
			click(R.id.indicator_repeat_box);
			assertEquals(icons[i], imageOf(R.id.indicator_repeat));
			assertEquals(modes[i], player.getRepeatMode());
		}
		assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
		// A fourth tap leaves ONE_TRACK, which the next screen must pick up.
		click(R.id.indicator_repeat_box);

		// a new screen builds its list in the remembered modes
		Audio117725 next = Robolectric.buildActivity(Audio117725.class).setup().get();
		assertEquals(PlayOrder.SHUFFLE, next.playlist.getPlayOrder());
		assertEquals(RepeatMode.ONE_TRACK, next.playlist.getRepeatMode());
		// screen is switched so that imageOf reads the new activity's views.
		screen = next;
		assertEquals(R.drawable.ic_indicator_shuffle_on, imageOf(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_one, imageOf(R.id.indicator_repeat));
		// the options menu, as the window makes it, checks both
		Menu menu = new MenuBuilder(next);
		// Preparing must follow creation, because the check states are set on the items the create
		// step added.
		next.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		next.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
	}

	@Test
	public void trackInfoOfAnAssetAndOfALiveStreamAndTheErrorToast() {
		// Group 6 opens track info, here for row 0, Track 1.
		context(6, 0);
		host.runUntil(() -> screen.showingTrackInfo);
		assertEquals("Track 1", info(R.id.title_text));
		assertEquals("Track 1 of the playlist", info(R.id.description_text));
		// An asset has no stream status, so that row is gone.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text).getVisibility());
		// Robolectric prepares a managed dialog only when it creates it
		screen.removeDialog(2);

		// a live stream: its status page is read, then the stream plays
		tracks(url("/;stream.mp3"), "Radio", "SHOUTCAST");
		// The asserts below show how these comma-separated figures are read: 12 listeners, 9
		// unique, peak 40, max 100 and 128 kbps. "Artist - Song" is appended to the title.
		page = "<html><body>12,1,40,100,9,128,Artist - Song</body></html>".getBytes();
		context(6, 0);
		host.runUntil(() -> player.isPlaying());
		assertEquals("Radio\n\nArtist - Song", screen.trackInfoTitle);
		assertEquals("Stream is online\nListeners: 12 (9 unique)\nPeak listeners: 40\nMax listeners: 100\n"
				+ "Bitrate: 128 kbps", info(R.id.shoutcast_text));

		// a page that is no status page is remembered in lastHtml and not fetched again
		page = "<html><body>It works!</body></html>".getBytes();
		screen.showingTrackInfo = false;
		context(6, 0);
		// lastHtml ends up holding the stream URL once the page is found not to be a status page.
		host.runUntil(() -> url("/;stream.mp3").equals(screen.lastHtml));
		ShadowDialog.getLatestDialog().cancel();
		// Cancelling the dialog ends the fetch, and trackInfoTask returns to null before the next
		// request.
		host.runUntil(() -> screen.trackInfoTask == null);
		context(6, 0);
		host.runUntil(() -> screen.showingTrackInfo);
		// There are two fetches in all, the status page and the plain page; the third request
		// reused lastHtml.
		assertEquals(2, pageRequests);
		assertEquals("Radio", screen.trackInfoTitle);
		// With no status figures, the stream row text is empty.
		assertEquals("", screen.trackInfoShoutcast);

		// the progress dialog shown with nothing to fetch
		screen.showDialog(3);
		host.runUntil(() -> true);
		// With nothing to fetch, the dialog ends in this toast.
		assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setsRingtoneNotificationAndAlarmAndRefusesWhatCannotBe() {
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		// Groups 1 to 3 set the ringtone, notification and alarm from rows 0 to 2. Each step waits
		// until the system default for that type is set.
		for (int group = 1; group <= 3; group++) {
			context(group, group - 1);
			int type = types[group - 1];
			host.runUntil(() -> RingtoneManager.getActualDefaultRingtoneUri(app, type) != null);
		}

		// With storage unmounted, the notification request is refused with a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		context(2, 0);
		assertEquals("Cannot set the notification sound: no external storage", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// A device whose phone type is NONE cannot take a ringtone.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		context(1, 0);
		assertEquals("This device has no phone to ring", ShadowToast.getTextOfLatestToast());

		tracks(url("/;stream.mp3"), "Radio", "SHOUTCAST");
		context(3, 0);
		assertEquals("Cannot set a live stream as the alarm sound", ShadowToast.getTextOfLatestToast());
		// A live stream is refused as the alarm before any service is started, so no service start
		// is recorded.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void sharesFromTheContextMenuAndTheOptionsMenu() {
		context(4, 1);
		// Track 2 is a bundled track, and its share text carries no URL.
		assertEquals("Listening to Track 2", sharedText());

		// the options menu shares what the service plays, with the URL of a remote file
		tracks(url("/song1.mp3"), "Song", "REMOTE_FILE");
		screen.getListView().performItemClick(null, 0, 0);
		host.runUntil(() -> player.isPlaying());
		// The options menu shares the service's track. Here that is a REMOTE_FILE, so its URL is
		// appended.
		shadowOf(screen).clickMenuItem(R.id.share);
		assertEquals("Listening to Song " + url("/song1.mp3"), sharedText());
	}

	@Test
	public void shareTextIsBuiltFromProvidersGenreAndLanguage() {
		Parcel parcel = Parcel.obtain();
		// The Parcel is written in the order AudioItem.CREATOR reads it and rewound to 0 before
		// reading. The last three strings come out as the bracketed part of the share text.
		for (String field : new String[] {"http://radio.test/a.mp3", "Song", "", "REMOTE_FILE", "Radio X", "Rap", "id"}) {
			parcel.writeString(field);
		}
		parcel.setDataPosition(0);
		AudioItem item = AudioItem.CREATOR.createFromParcel(parcel);
		screen.playlist = new Playlist("test", "Test", "", "", java.util.Arrays.asList(item));
		context(4, 0);
		assertEquals("Listening to Song (Radio X, Rap, id) http://radio.test/a.mp3", sharedText());
	}

	@Test
	public void contextGroupsDownloadCancelPlayPauseStopRewindAndDelete() {
		// The test waits until the cache service has loaded its index before asking for any
		// download.
		host.runUntil(() -> broadcast(P + "AudioCache.broadcast.LOADED") != null);
		tracks(url("/song1.mp3"), "One", "REMOTE_FILE", url("/song2.mp3"), "Two", "REMOTE_FILE",
				url("/slow.mp3"), "Slow", "REMOTE_FILE");
		AudioCacheService cache = screen.cacheService;
		String one = url("/song1.mp3");
		// Group 12 downloads row 0. Group 11 downloads row 1 with autoplay, as the AUTOPLAY extra
		// of the DOWNLOADED broadcast shows.
		context(12, 0);
		host.runUntil(() -> screen.isCached(one));
		context(11, 1);
		host.runUntil(() -> screen.isCached(url("/song2.mp3")));
		Intent downloaded = broadcast(P + "AudioCache.broadcast.DOWNLOADED");
		assertEquals(url("/song2.mp3"), downloaded.getStringExtra(P + "extra.FROM_URI"));
		assertTrue(downloaded.getBooleanExtra(P + "extra.AUTOPLAY", false));

		// Group 12 on the slow row starts a download that stalls after 1000 bytes. Group 13
		// cancels it, and only then is the server released, so the transfer ends CANCELLED rather
		// than DOWNLOADED.
		context(12, 2);
		host.runUntil(() -> cache.getStatus(url("/slow.mp3")) == CacheStatus.DOWNLOADING);
		context(13, 2);
		release.countDown();
		host.runUntil(() -> cache.getStatus(url("/slow.mp3")) == CacheStatus.CANCELLED);
		assertFalse(screen.isCached(url("/slow.mp3")));

		// Groups 14 to 19 act on rows. 14 plays. 16 on another row leaves the player playing,
		// while 16 on the playing row pauses. 18 rewinds both the player and the saved progress to
		// 0, 15 plays again, 17 stops and 19 deletes the cached file.
		context(14, 0);
		host.runUntil(() -> player.isPlaying());
		assertEquals("One", player.getNowPlayingText());
		context(16, 1);
		assertTrue(player.isPlaying());
		context(16, 0);
		assertTrue(player.isPaused());
		player.seekTo(60000);
		cache.setProgress(one, 60000);
		context(18, 0);
		assertEquals(0, player.getPosition());
		assertEquals(0, cache.getItem(one).progress);
		context(15, 0);
		host.runUntil(() -> player.isPlaying());
		context(17, 0);
		assertEquals(PlayerState.Stopped, player.getState());

		// The path is read before the delete, because the cache entry is gone afterwards.
		String path = cache.getFilePath(one);
		context(19, 0);
		host.runUntil(() -> !new File(path).exists());
		assertFalse(cache.isCached(one));
	}

	/** Whether the refresh spinner is asked for. */
	private boolean spinning() {
		// The screen keeps the spinner flag under StartProgressWhenActionReady, so the flag is
		// read through saved state.
		Bundle state = new Bundle();
		screen.onSaveInstanceState(state);
		return state.getBoolean("StartProgressWhenActionReady");
	}

	@Test
	public void managerAnswersAreAppliedToTheScreen() {
		// an expansion hands the screen the manager's list and stops the spinner
		screen.expandPlaylist();
		assertTrue(spinning());
		Playlist before = screen.playlist;
		// The manager answers asynchronously, so the test waits until the screen's playlist
		// reference changes.
		host.runUntil(() -> screen.playlist != before);
		assertSame(Audio117725_PlaylistManager.getCurrentPlaylist(), screen.playlist);
		assertSame(screen.playlist, player.getPlaylist());
		assertEquals(3, screen.getListView().getAdapter().getCount());
		assertFalse(spinning());
		// After expanding, the manager saves the list and records SAVED.
		host.runUntil(() -> Audio117725_PlaylistManager.readStatus(screen) == PlaylistStatus.SAVED);

		// the saved list loads back, in the screen's modes
		click(R.id.indicator_shuffle_box);
		Playlist expanded = screen.playlist;
		// A LOAD intent names the saved file. The reply replaces the screen's list with one that
		// matches expanded in content.
		app.startService(new Intent(MANAGER + "action.LOAD", null, app, Audio117725_PlaylistManager.class)
				.putExtra(P + "PlaylistManager.extra.FILENAME", "Audio117725_playlist.json"));
		host.runUntil(() -> screen.playlist != expanded);
		assertEquals(PlayOrder.SHUFFLE, screen.playlist.getPlayOrder());
		assertTrue(screen.playlist.matches(expanded));

		// no saved list: the screen expands instead
		Playlist loaded = screen.playlist;
		// A missing file yields PLAYLIST_NOT_LOADED with status NOT_FOUND. The screen then
		// expands, as the PLAYLIST_EXPANDED broadcast shows.
		app.startService(new Intent(MANAGER + "action.LOAD", null, app, Audio117725_PlaylistManager.class)
				.putExtra(P + "PlaylistManager.extra.FILENAME", "missing.json"));
		host.runUntil(() -> screen.playlist != loaded);
		assertEquals("NOT_FOUND", broadcast(MANAGER + "broadcast.PLAYLIST_NOT_LOADED")
				.getStringExtra(P + "PlaylistManager.extra.STATUS"));
		assertNotNull(broadcast(MANAGER + "broadcast.PLAYLIST_EXPANDED"));

		// an expansion that fails stops the spinner
		screen.expandPlaylist();
		// Clearing the manager's current list right after the request leaves nothing to expand,
		// and ERROR_EXPANDING is read back.
		Audio117725_PlaylistManager.setCurrentPlaylist(null);
		host.runUntil(() -> !spinning());
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio117725_PlaylistManager.readStatus(screen));
	}

	@Test
	public void recreationKeepsTheTrackInfoAndTheStatusText() {
		// Track info is opened on row 2 while row 0 plays, so the two must survive recreation
		// separately.
		context(6, 2);
		host.runUntil(() -> screen.showingTrackInfo);
		screen.getListView().performItemClick(null, 0, 0);
		host.runUntil(() -> player.isPlaying());

		// recreate() runs the save and restore path, and controller.get() then returns the new
		// instance.
		controller.recreate();
		screen = controller.get();
		assertEquals("Track 1", text(R.id.track_title));
		assertTrue(screen.showingTrackInfo);
		assertEquals("Track 3", screen.trackInfoTitle);
		assertEquals("Track 3 of the playlist", screen.trackInfoDescription);
	}

	@Test
	public void recreationWhileTheTrackInfoAndTheListLoad() {
		RoboMenuItem item = new RoboMenuItem(0);
		item.setGroupId(6);
		// There is no wait here, so the track info progress dialog is still up when state is
		// saved.
		screen.onContextItemSelected(item);
		// A LOADING status in the manager's preferences leaves the rebuilt screen with no
		// playlist, as asserted below.
		app.getSharedPreferences("com.sampledev.mp3.hiphop.jawa2017.Audio117725.PlaylistManager", 0).edit()
				.putString("STATUS", "LOADING").commit();
		// the shown progress dialog is kept in the saved state and restored with it
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// Dialog id 3 is the same progress dialog the track info test shows.
		ServiceHost.withShownDialog(state, 3, ShadowDialog.getLatestDialog());
		// The old activity is torn down first, so only the one restored from state is alive.
		controller.pause().stop().destroy();
		screen = Robolectric.buildActivity(Audio117725.class).setup(state).get();
		host.runUntil(() -> screen.showingTrackInfo);
		assertNull(screen.playlist);
		assertEquals("Track 1", screen.trackInfoTitle);
	}

	@Test
	public void anUnknownStateNameIsDropped() {
		screen.getListView().performItemClick(null, 0, 0);
		host.runUntil(() -> player.isPlaying());
		// Buffering is not a state the screen knows, so pause stays shown. Paused, a known name,
		// switches the screen to play.
		app.sendBroadcast(new Intent(P + "broadcast.STATE_CHANGED").putExtra(P + "extra.STATE", "Buffering"));
		host.runUntil(() -> true);
		assertTrue(shows(R.id.pause));
		app.sendBroadcast(new Intent(P + "broadcast.STATE_CHANGED").putExtra(P + "extra.STATE", "Paused"));
		host.runUntil(() -> true);
		assertTrue(shows(R.id.play));
	}
}
