/*
 * Drives AudioService the way the system does, by passing action intents to onStartCommand, then
 * checks its state, its broadcasts, the foreground notification and the media player underneath.
 * ShadowMediaPlayer does the playback, and setUp makes every source report a 3000 ms length and a
 * 10 ms preparation delay. Idling the main looper for 10 ms therefore completes preparation, and
 * idling past 3000 ms finishes a track. states() consumes the recorded broadcasts and clears them,
 * so each call sees only what was sent since the last call, while lastBroadcast reads without
 * clearing. Two tests start a local HTTP server to cover a failing remote source and a download
 * that is then played.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Prefix shared by every action, extra and broadcast name the service uses in these tests.
	 */
	private static final String P = "com.example.mp3.hiphop.jawa2017.";
	private static final int LENGTH = 3000;

	private Application app;
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		// Every data source reports a 3000 ms duration and needs 10 ms to prepare, which is why
		// the tests idle 10 ms after PLAY and LENGTH + 50 to run past a track's end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(LENGTH, 10));
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(AudioService.class).create().get();
		// the first screen's own playlist: three tracks in assets/Audio117723
		playlist = new PlaylistBuilder(app).setPath("Audio117723/playlist_573749_495624_117723")
				.setTrackResources(app, R.array.Audio117723_track_files, R.array.Audio117723_track_titles,
						R.array.Audio117723_track_descriptions, R.array.Audio117723_track_types)
				.build();
		// The service holds this same Playlist object, so the tests read the current index and
		// player state straight from it.
		service.setPlaylist(playlist);
	}

	private void send(String action, int index) {
		Intent intent = new Intent(P + "audio.action." + action);
		// A negative index leaves out the TRACK_INDEX extra, as PAUSE, STOP, SKIP and REWIND use;
		// PLAY without an index resumes the current track.
		if (index >= 0) {
			intent.putExtra(P + "extra.TRACK_INDEX", index);
		}
		// Flags 0 and start id 1, as for a first start of the service.
		service.onStartCommand(intent, 0, 1);
	}

	private static void idle(long millis) {
		// idleFor advances the looper clock and runs the tasks that fall due, so timed player
		// events such as the end of preparation and track completion fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The STATE extras of the STATE_CHANGED broadcasts sent since the last call. */
	private List<String> states() {
		List<String> states = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ((P + "broadcast.STATE_CHANGED").equals(intent.getAction())) {
				states.add(intent.getStringExtra(P + "extra.STATE"));
			}
		}
		// Clearing makes this a consuming read, so a later call returns only states sent after
		// this one.
		shadowOf(app).clearBroadcastIntents();
		return states;
	}

	/**
	 * Returns the most recent broadcast whose action is the prefix plus the given suffix, or null
	 * if none was sent, and leaves the recorded list as it is.
	 */
	private Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ((P + action).equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	@Test
	public void playOfAnIndexPreparesThenPlaysThatTrack() {
		send("PLAY", 1);
		// Right after PLAY the player is still preparing, yet the now-playing text has already
		// been broadcast.
		assertEquals(PlayerState.Preparing, service.getState());
		assertEquals("Track 2", lastBroadcast("broadcast.NOW_PLAYING_TEXT_CHANGED").getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
		idle(10);
		// Both transitions have been broadcast once the 10 ms of preparation has passed.
		assertEquals(Arrays.asList("Preparing", "Playing"), states());
		assertTrue(shadowOf(service.playback.player).isReallyPlaying());
		assertEquals("Track 2", service.getNowPlayingText());
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals(PlayerState.Playing, playlist.getPlayerState());
		assertEquals(LENGTH, service.getDuration());
		// The foreground notification shows the title followed by the state in parentheses.
		assertEquals("Track 2 (playing)", shadowOf(shadowOf(service).getLastForegroundNotification())
				.getContentText().toString());
	}

	@Test
	public void pauseHoldsThePositionAndPlayResumesIt() {
		send("PLAY", 0);
		idle(1000);
		send("PAUSE", -1);
		// The position read right after pausing must not move during a further second of idling.
		int position = service.getPosition();
		idle(1000);
		assertEquals(position, service.getPosition());
		assertFalse(shadowOf(service.playback.player).isReallyPlaying());
		send("PLAY", -1);
		idle(10);
		assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing"), states());
		assertTrue(shadowOf(service.playback.player).isReallyPlaying());
		// Resuming continues from the held position; the 20 ms tolerance covers the clock advanced
		// by the 10 ms idle.
		assertEquals(position, service.getPosition(), 20);
	}

	@Test
	public void aTransientLossOfFocusPausesUntilTheFocusComesBack() {
		send("PLAY", 0);
		idle(10);
		// The listener is taken from the service's last focus request to the AudioManager, so the
		// test can call it the way the system would.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertTrue(service.isPaused());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(service.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		// Unlike a transient loss, a permanent loss pauses for good, and a later gain does not
		// resume playback.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(service.isPaused());
		send("STOP", -1);
		// STOP must give up focus with the same listener it used to request it.
		assertEquals(focus, shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
				.getLastAbandonedAudioFocusListener());
	}

	@Test
	public void skipAndRewindPlayTheNextAndPreviousTracks() {
		send("PLAY", 0);
		idle(10);
		send("SKIP", -1);
		idle(10);
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals("Track 2", service.getNowPlayingText());
		assertTrue(service.isPlaying());
		send("REWIND", -1);
		// From index 1, the first rewind goes to 0 and the second wraps to the last track, index
		// 2.
		send("REWIND", -1);
		idle(10);
		assertEquals(2, playlist.getCurrentIndex());
		assertEquals("Track 3", service.getCurrentItem().getTitle());
	}

	@Test
	public void aFinishedTrackMovesOnByTheRepeatMode() {
		// ONE_TRACK replays track 1 when it ends, which shows up as a second Preparing and
		// Playing.
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		send("PLAY", 1);
		idle(LENGTH + 50);
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing"), states());

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		send("PLAY", 2);
		idle(LENGTH + 50);
		// ALL_TRACKS wraps from the last track, index 2, back to the first.
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());

		service.setRepeatMode(RepeatMode.OFF);
		send("PLAY", 2);
		// Drops the broadcasts so far, including this PLAY's Preparing, so the check below sees
		// only Playing followed by Stopped.
		states();
		idle(LENGTH + 50);
		assertEquals(Arrays.asList("Playing", "Stopped"), states());
		assertEquals(2, playlist.getCurrentIndex());
		// With repeat off the last track ends in Stopped: the index stays on 2, the position reads
		// -1 and the service leaves the foreground.
		assertEquals(-1, service.getPosition());
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void seekMovesThePlayerAndBroadcastsThePosition() {
		send("PLAY", 0);
		idle(10);
		service.seekTo(2000);
		// Idling for zero time runs the tasks already posted for the seek without advancing the
		// clock.
		idle(0);
		assertEquals(2000, lastBroadcast("broadcast.POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", 0));
		assertEquals(2000, service.getPosition());
	}

	@Test
	public void aSourceThatFailsStopsWithAnError() {
		String uri = "http://audio.invalid/missing.mp3";
		// Setting this URI as a data source now throws IOException, so PLAY fails at once and the
		// state is Stopped without any idling.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(uri)), new IOException("404"));
		service.setPlaylist(new Playlist("Remote/list", "list", "", "", Arrays.asList(
				new AudioItem(uri, "Missing", "", TrackType.REMOTE_FILE))));
		send("PLAY", 0);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("Unable to play Missing", lastBroadcast("broadcast.ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
		assertEquals(Arrays.asList("Preparing", "Stopped"), states());
	}

	@Test
	public void soundboardPlaysAUrl() {
		SoundboardService soundboard = Robolectric.buildService(SoundboardService.class).create().get();
		// The URL travels as the intent's data, not as an extra.
		soundboard.onStartCommand(new Intent(P + "soundboard.action.URL", Uri.parse("http://audio.invalid/horn.mp3")), 0, 1);
		idle(10);
		assertTrue(soundboard.isPlaying());
		assertTrue(soundboard.isStreaming());
		assertEquals("horn.mp3", soundboard.getNowPlayingText());
		assertEquals(1, lastBroadcast("broadcast.STATE_CHANGED").getIntExtra(P + "extra.PLAYER_TYPE", 0));
		assertEquals(2, shadowOf(soundboard).getLastForegroundNotificationId());
	}

	@Test
	public void aDownloadWithAutoplayPlaysFromTheFile() throws IOException {
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/song.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// Serves a four-byte body with an audio content type, which the cache stores as a
			// file.
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write(new byte[4]);
			exchange.close();
		});
		server.start();
		try {
			String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3";
			// The downloaded URI is the second item; the first differs from it only by its query
			// string, so the service must match the whole URI to play index 1.
			service.setPlaylist(new Playlist("Remote/list", "list", "", "", Arrays.asList(
					new AudioItem(uri + "?other", "Other", "", TrackType.REMOTE_FILE),
					new AudioItem(uri, "Song", "", TrackType.REMOTE_FILE))));
			ServiceHost host = new ServiceHost();
			AudioCacheService cache = host.create(AudioCacheService.class);
			// With the last flag false the finished download does not touch playback, so the
			// service stays idle.
			cache.startDownload(uri, false, false);
			host.runUntil(() -> lastBroadcast("AudioCache.broadcast.DOWNLOADED") != null);
			idle(20);
			assertTrue(service.isIdle());

			cache.startDownload(uri, false, true);
			// With the last flag true the finished download starts the service on the matching
			// track.
			host.runUntil(() -> !service.isIdle());
			idle(20);
			assertTrue(service.isPlaying());
			assertEquals(1, service.getPlaylist().getCurrentIndex());
			assertEquals("Song", service.getNowPlayingText());
			assertFalse(service.isStreaming());
			// The player's data source is the cached file path rather than the URL, which is why
			// isStreaming is false.
			assertEquals(DataSource.toDataSource(cache.getFilePath(uri)), shadowOf(service.playback.player).getDataSource());
		} finally {
			server.stop(0);
		}
	}
}
