/*
 * Plays playlist tracks in a foreground service through one MediaPlayer at a time, held in
 * playback. Intents reach onStartCommand, which dispatches them to playFromIntent, pause,
 * stopPlayback, skip or rewind. play builds a player and prepares it asynchronously, onPrepared
 * starts it, and onCompletion and onError move on or stop. The state goes through Stopped,
 * Preparing, Playing and Paused, and setPlayerState copies every change to the playlist and the
 * screens. AudioFocusHelper and the download receiver call back in to pause, resume or replay a
 * track.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;

/**
 * Foreground service that plays the tracks of the playlist a screen hands it with a MediaPlayer.
 * The screens send it the PLAY, PAUSE, STOP, SKIP and REWIND actions, read its state through the
 * binder, and follow it through the broadcasts it sends on every change of state or track, on a
 * seek and on an error. SoundboardService extends it with its own actions and hooks.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * One id for every startForeground call, so each new text replaces the single notification.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "player";

	/** Playlist handed in by the screens; its current track is the one played. */
	private Playlist playlist;

	/** Track loaded last; it stays after a stop so that its title can still be shown. */
	private AudioItem currentItem;

	/** Track in the MediaPlayer, null while stopped. */
	Playback playback;

	/**
	 * Set only through setPlayerState; isPrepared, isPlaying and isPaused are all read from it.
	 */
	PlayerState playerState = PlayerState.Stopped;

	/**
	 * Focused after a granted request or a regained focus, and NoFocus after a loss or a stop;
	 * onAudioFocusGained skips the request while Focused.
	 */
	FocusState focusState = FocusState.NoFocus;

	AudioFocusHelper audioFocusHelper;

	/** Set when a track was paused for a while only (a lost focus); it then plays on by itself. */
	private boolean autoResume;

	/** The screens' player type; in STREAM, the only one, remote tracks are streamed. */
	private PlayerType playMode = PlayerType.STREAM;

	private final BroadcastReceiver downloadReceiver = new DownloadReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper(this);
		// On Android O and later the channel must exist before setNotificationText posts on it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		IntentFilter filter = new IntentFilter("com.example.mp3.hiphop.jawa2017.AudioCache.broadcast.DOWNLOADED");
		filter.addAction("com.example.mp3.hiphop.jawa2017.AudioCache.broadcast.ALREADY_IN_CACHE");
		// A broadcast matches only when every category it carries is in the filter, so this lets
		// through senders that add CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Only the app's own cache service sends these.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(downloadReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// The receiver is removed first, so no download can start a new track while the player is
		// being released.
		unregisterReceiver(downloadReceiver);
		releasePlayback();
		audioFocusHelper.abandonFocus();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START, sent with the bind, only creates the service.
		if (intent != null) {
			final String action = intent.getAction();
			// Subclasses override the getXAction methods, so their own action strings come through
			// this same dispatch; any other action is ignored.
			if (getPlayAction().equals(action)) {
				playFromIntent(intent);
			} else if (getPauseAction().equals(action)) {
				pause(true);
			} else if (getStopAction().equals(action)) {
				stopPlayback();
			} else if (getSkipAction().equals(action)) {
				skip();
			} else if (getRewindAction().equals(action)) {
				rewind();
			}
		}
		// If the process is killed, the system does not recreate the service just to deliver a
		// null intent.
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return "com.example.mp3.hiphop.jawa2017.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.example.mp3.hiphop.jawa2017.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.example.mp3.hiphop.jawa2017.audio.action.STOP";
	}

	public String getSkipAction() {
		return "com.example.mp3.hiphop.jawa2017.audio.action.SKIP";
	}

	public String getRewindAction() {
		return "com.example.mp3.hiphop.jawa2017.audio.action.REWIND";
	}

	int getNotificationId() {
		return NOTIFICATION_ID;
	}

	/** Sent as the PLAYER_TYPE of the state broadcasts: 0 for this player, the screens' value. */
	int getServiceType() {
		return 0;
	}

	/** Hook for a subclass: a new track was loaded. */
	protected void onTrackChanged(final String trackKey) {}

	/** Hook for a subclass: the position of the track was moved or left by a seek or a pause. */
	protected void onTrackProgress(final String trackKey, final long progress) {}

	/** Hook for a subclass: the player started. */
	protected void onSoundboardStart() {}

	/** Hook for a subclass: the player paused. */
	protected void onSoundboardPause() {}

	/** Hook for a subclass: the player stopped. */
	protected void onSoundboardStop() {}

	/** Hook for a subclass: the MediaPlayer was released. */
	protected void onSoundboardRelease() {}

	/** Takes the audio focus unless it is held already. */
	void onAudioFocusGained() {
		// Checked first, so a resume while Focused does not register a second request.
		if (focusState != FocusState.Focused && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
			focusState = FocusState.Focused;
		}
	}

	/** The focus came back: a track paused by its loss plays on. */
	final void onFocusRegained() {
		focusState = FocusState.Focused;
		// Cleared before resuming, so a later gain does not resume again; onPrepared is reused to
		// set Playing, show the notification and start the player.
		if (autoResume && isPaused()) {
			autoResume = false;
			onPrepared(playback.player);
		}
	}

	/** The focus went to another app: playing pauses, to go on later when the loss is transient. */
	final void onFocusLost(boolean transientLoss) {
		focusState = FocusState.NoFocus;
		if (isPlaying()) {
			// For example, AUDIOFOCUS_LOSS gives pause(true), which leaves autoResume false; a
			// transient loss gives pause(false), so onFocusRegained plays on.
			pause(!transientLoss);
		}
	}

	/**
	 * With a TRACK_INDEX of the playlist, plays that track; the one already loaded goes on from
	 * where it is. Without one, a paused track resumes and a stopped player plays the playlist's
	 * current track.
	 */
	void playFromIntent(Intent intent) {
		// A missing extra gives -1.
		int index = intent.getIntExtra("com.example.mp3.hiphop.jawa2017.extra.TRACK_INDEX", -1);
		if ((playlist != null) && playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
			// For example, asking for the track that is already loaded and paused skips this play
			// and falls through to resume it; a different track, or no playback, starts over.
			if ((playback == null) || !AudioItem.isSameItem(playlist.getItem(index), playback.item)) {
				play(playlist.getCurrentItem(), null);
				return;
			}
		}
		// a paused track plays on as it did once prepared
		if (isPaused()) {
			onPrepared(playback.player);
		} else if ((playback == null) && (playlist != null) && (playlist.getCurrentItem() != null)) {
			play(playlist.getCurrentItem(), null);
		}
	}

	/** Plays the URI an intent carries as its data, outside the playlist. */
	final void playUrl(Intent intent) {
		final Uri uri = intent.getData();
		if (uri != null) {
			// The title is the URI's last path segment, and the playlist index does not move;
			// onCompletion later compares this item with the playlist's current one and stops when
			// they differ.
			play(new AudioItem(uri.toString(), uri.getLastPathSegment(), null, TrackType.REMOTE_FILE), null);
		}
	}

	/** Pauses a playing track, to be resumed by playIfPaused or a regained focus. */
	final void pauseIfPlaying() {
		if (isPlaying()) {
			pause(false);
		}
	}

	final void playIfPaused(Intent intent) {
		if (isPaused()) {
			playFromIntent(intent);
		}
	}

	/**
	 * Pauses a playing track.
	 *
	 * @param userRequest
	 *            false when the track is to play on by itself once the focus comes back
	 */
	final void pause(boolean userRequest) {
		// Cleared even when nothing plays, so a pause also cancels a pending resume.
		autoResume = false;
		if (isPlaying()) {
			playback.player.pause();
			autoResume = !userRequest;
			setPlayerState(PlayerState.Paused);
			setNotificationText(getTrackTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
			// The position is read after the pause and reported under the track URI as the key.
			onTrackProgress(currentItem.getUri(), getPosition());
			onSoundboardPause();
		}
	}

	/** Plays the next track of the playlist in its order. */
	final void skip() {
		// When moveNext returns false, nothing else is done.
		if ((playlist != null) && playlist.moveNext(NextReason.MANUAL)) {
			play(playlist.getCurrentItem(), null);
		}
	}

	/** Plays the previous track of the playlist in its order. */
	final void rewind() {
		if ((playlist != null) && playlist.movePrevious()) {
			play(playlist.getCurrentItem(), null);
		}
	}

	/** Releases the track, gives up the focus and leaves the foreground. */
	final void stopPlayback() {
		autoResume = false;
		if (playback != null) {
			// The stop hook runs while playback still exists, before the release and its own hook.
			onSoundboardStop();
			releasePlayback();
		}
		// The state is broadcast only on a real change, so stopping twice sends one Stopped
		// update.
		if (playerState != PlayerState.Stopped) {
			setPlayerState(PlayerState.Stopped);
		}
		audioFocusHelper.abandonFocus();
		focusState = FocusState.NoFocus;
		// Removes the notification, then ends the service; a later PLAY intent starts it again.
		stopForeground(true);
		stopSelf();
	}

	private void releasePlayback() {
		if (playback != null) {
			playback.player.release();
			// Nulled so that isStreaming and the other checks on playback see no track.
			playback = null;
			onSoundboardRelease();
		}
	}

	/**
	 * Loads the item into a new MediaPlayer and prepares it: from the given local file, else an
	 * asset from the playlist's asset folder, else from its URI.
	 */
	private void play(AudioItem item, String localPath) {
		// Only one MediaPlayer exists at a time, so the old one is released first.
		releasePlayback();
		currentItem = item;
		final MediaPlayer player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Keeps the CPU awake while playing with the screen off; this needs the WAKE_LOCK
		// permission.
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		// Streaming only when the data comes over the network: for example, a remote item from
		// skip is streaming, while the same item from playDownloaded is not.
		playback = new Playback(player, item, (localPath == null) && !item.isAsset());

		// The screens get STATE_CHANGED with Preparing, then TRACK_CHANGED, then the new title,
		// all before any data is read.
		setPlayerState(PlayerState.Preparing);
		setNotificationText(getTrackTitle() + " (" + getString(R.string.audio_notification_preparing) + ")");
		sendBroadcast(new Intent("com.example.mp3.hiphop.jawa2017.broadcast.TRACK_CHANGED"));
		sendBroadcast(new Intent("com.example.mp3.hiphop.jawa2017.broadcast.NOW_PLAYING_TEXT_CHANGED")
				.putExtra("com.example.mp3.hiphop.jawa2017.extra.NOW_PLAYING_TEXT", getNowPlayingText()));
		onTrackChanged(item.getUri());
		try {
			if (localPath != null) {
				player.setDataSource(localPath);
			} else if (item.isAsset()) {
				// For example, folder songs and URI a.mp3 open songs/a.mp3; openFd needs the asset
				// to be stored uncompressed, and a missing asset throws IOException into the catch
				// below.
				final AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// The player keeps its own reference, so the descriptor can be closed once
				// setDataSource returns.
				fd.close();
			} else {
				player.setDataSource(this, Uri.parse(item.getUri()));
			}
			// Returns at once; onPrepared or onError follows through the player's callbacks.
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException | SecurityException e) {
			// A failure to set the source takes the same path as a player error: the player stops
			// and the screens get the error broadcast.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// This is also the resume path for a paused track, called from playFromIntent and
		// onFocusRegained.
		setPlayerState(PlayerState.Playing);
		setNotificationText(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}

	/** A finished track moves on by the playlist's order and repeat mode, or ends playing. */
	@Override
	public void onCompletion(MediaPlayer player) {
		// This check keeps a track played outside the playlist, or one the playlist has moved away
		// from, from advancing it.
		if ((playlist != null) && AudioItem.isSameItem(currentItem, playlist.getCurrentItem())
				&& playlist.moveNext(NextReason.FINISHED)) {
			play(playlist.getCurrentItem(), null);
		} else {
			stopPlayback();
		}
	}

	/** The track cannot be played: the player stops and the screens get the error. */
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		final String title = getTrackTitle();
		stopPlayback();
		sendBroadcast(new Intent("com.example.mp3.hiphop.jawa2017.broadcast.ERROR")
				.putExtra("com.example.mp3.hiphop.jawa2017.extra.ERROR_MESSAGE", getString(R.string.audio_error, title)));
		// Returning true tells MediaPlayer that the error is handled, so it does not also call
		// onCompletion.
		return true;
	}

	final void startPlayer() {
		// Focus is asked for before the start, on every start or resume.
		onAudioFocusGained();
		playback.player.start();
		onSoundboardStart();
	}

	/** Sets the state, hands it to the playlist and broadcasts it. */
	final void setPlayerState(PlayerState state) {
		// The broadcast goes out on every call, even when the state is unchanged.
		playerState = state;
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
		sendBroadcast(new Intent("com.example.mp3.hiphop.jawa2017.broadcast.STATE_CHANGED")
				.putExtra("com.example.mp3.hiphop.jawa2017.extra.STATE", state.name())
				.putExtra("com.example.mp3.hiphop.jawa2017.extra.PLAYER_TYPE", getServiceType()));
	}

	/** Shows the text in the service's foreground notification. */
	final void setNotificationText(String text) {
		final Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getString(R.string.app_name))
				.setContentText(text).setOngoing(true);
		// Calling startForeground on each text change both updates the notification and keeps the
		// service in the foreground.
		startForeground(getNotificationId(), builder.build());
	}

	final String getTrackTitle() {
		return (currentItem != null) ? currentItem.getTitle() : "";
	}

	/** Plays a downloaded track of the playlist from its file. */
	final void playDownloaded(String fromUri, String toPath) {
		final int index = (playlist != null) ? playlist.indexOfUri(fromUri) : -1;
		// The index is -1 when there is no playlist or the URI is not in it; in that case, or with
		// no path, nothing plays.
		if ((index != -1) && (toPath != null)) {
			playlist.setCurrentIndex(index);
			play(playlist.getCurrentItem(), toPath);
		}
	}

	/** Seeks the prepared track and broadcasts the new position. */
	public final void seekTo(int position) {
		// Seeks only while Playing or Paused, and only when the playback allows SEEK_TO.
		if (isPrepared() && playback.supports(PlaybackAction.SEEK_TO)) {
			playback.seekTo(position);
			sendBroadcast(new Intent("com.example.mp3.hiphop.jawa2017.broadcast.POSITION_CHANGED")
					.putExtra("com.example.mp3.hiphop.jawa2017.extra.SEEK_POSITION", position));
			onTrackProgress(currentItem.getUri(), position);
		}
	}

	final Playlist getPlaylist() {
		return playlist;
	}

	final void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** The playlist takes the player's state, so that its current row shows it. */
	final void refreshPlaylist() {
		if (playlist != null) {
			playlist.setPlayerState(playerState);
		}
	}

	final void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	/** True while a track waits to play on by itself. */
	final boolean shouldAutoPlay() {
		return autoResume;
	}

	final void setPlayMode(PlayerType playMode) {
		this.playMode = playMode;
	}

	final PlayerState getState() {
		return playerState;
	}

	final String getNowPlayingText() {
		return getTrackTitle();
	}

	final AudioItem getCurrentItem() {
		return currentItem;
	}

	/** Position in milliseconds, or -1 when no track is prepared. */
	final int getPosition() {
		return isPrepared() ? playback.player.getCurrentPosition() : -1;
	}

	/** Duration in milliseconds, or -1 when no track is prepared. */
	final int getDuration() {
		return isPrepared() ? playback.player.getDuration() : -1;
	}

	final boolean isPlaying() {
		return playerState == PlayerState.Playing;
	}

	final boolean isPaused() {
		return playerState == PlayerState.Paused;
	}

	final boolean isPrepared() {
		return isPlaying() || isPaused();
	}

	final boolean isIdle() {
		return playerState == PlayerState.Stopped;
	}

	/** True when the track comes over the network. */
	final boolean isStreaming() {
		return (playback != null) && playback.streaming;
	}

	final PlayOrder getPlayOrder() {
		// These are the defaults when no playlist is set.
		return (playlist != null) ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	final RepeatMode getRepeatMode() {
		return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	final void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	/**
	 * Receives the cache service's DOWNLOADED and ALREADY_IN_CACHE broadcasts; a download asked
	 * for with AUTOPLAY is played from its file.
	 */
	private final class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// DOWNLOADED and ALREADY_IN_CACHE are handled alike; a broadcast without AUTOPLAY set
			// to true is ignored.
			if (intent.getBooleanExtra("com.example.mp3.hiphop.jawa2017.extra.AUTOPLAY", false)) {
				playDownloaded(intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.FROM_URI"),
						intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.TO_PATH"));
			}
		}
	}
}
