package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A light-weight playlist manager. The service is used as much to keep
 * heavy processing off the UI as well as support processing that can
 * persist beyond the current activity lifecycle.
 */
public class Audio117725_PlaylistManager extends IntentService {	
	// The single playlist object managed by the service; it can be read
	// by any of the activities
	private static Playlist currentPlaylist;
	private volatile PlaylistFile playlistFile;

	// A builder needed to expand a playlist into its set of media files
	private volatile PlaylistBuilder playlistExpander;

	/**
	 * Volatile because onStartCommand sets it on the main thread while the worker thread reads it
	 * in onHandleIntent.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private static final String SHARED_PREFS_NAME = "com.sampledev.mp3.hiphop.jawa2017.Audio117725.PlaylistManager";

	// The prefix of this manager's actions and broadcasts, and the file its status is kept in
	private final String name;
	private final String prefsName;

	public Audio117725_PlaylistManager() {
		this("Audio117725_PlaylistManager", "com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager", SHARED_PREFS_NAME);
	}

	Audio117725_PlaylistManager(String workerName, String name, String prefsName) {
		// This name is given to the worker thread that runs onHandleIntent.
		super(workerName);
		this.name = name;
		this.prefsName = prefsName;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file loaded, was neither cancelled nor failed, and was fresh enough.
	 * The reason is left in the stored status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		playlistFile = new PlaylistFile();

		if (playlistFile != null) {
			try {
				// load the raw metadata separate from processing it to get the
				// playlist's staleness
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);

				// don't process the data if the loading task was cancelled or failed
				if ( ! (playlistFile.isCancelled() || playlistFile.isFailed()) ) {
					long age = now-playlistFile.timestamp;
					// A maxAgeMillis of zero or less turns off the age check. A negative age means
					// a timestamp in the future, which also counts as stale. With the one-day
					// default of 86,400,000 ms, a file saved 25 hours ago (90,000,000 ms) is STALE
					// and no playlist is returned.
					if ( maxAgeMillis>0 && ( age<0 || age>maxAgeMillis) ) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.toPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Static method used to read the last stored status of the playlist.
	 *
	 * @param context simple context wrapper
	 * @return the current status of the playlist
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		return readStatus(context, SHARED_PREFS_NAME);
	}

	static PlaylistStatus readStatus(ContextWrapper context, String prefsName) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// The status is stored by enum name and read back with valueOf. Renaming a
				// PlaylistStatus constant makes values stored under the old name unreadable.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/** This manager's current playlist; Audio117723_PlaylistManager overrides both to keep its own. */
	Playlist current() {
		return getCurrentPlaylist();
	}

	void setCurrent(Playlist playlist) {
		setCurrentPlaylist(playlist);
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename falls through to ERROR_SAVING and an error
		// broadcast.
		if (playlist != null && filename != null && ! "".equals(filename) ) {
			setStatus(PlaylistStatus.SAVING);

			playlistFile = new PlaylistFile(playlist);
			if (playlistFile == null) {
				return;
			}

			try {
				playlistFile.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				Intent savedIntent = new Intent();
				savedIntent.setAction(name + ".broadcast.PLAYLIST_SAVED");
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(savedIntent);

				// Returning here keeps a successful save from reaching the error status below.
				return;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError(filename, null);
	}

	/**
	 * The status is also written to shared preferences with commit(), which writes before
	 * returning, so the static readers see it from any component.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(name + ".broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This sends whatever status was set just before the call.
		errorIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {
			errorIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistId != null) {
			errorIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(errorIntent);
	}

	/**
	 * Static method used to determine if playlist is currently being expanded.
	 *
	 * @param context simple context wrapper
	 * @return true if the playlist is currently being expanded.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Static method used to determine if playlist is currently being loaded or
	 * expanded.
	 *
	 * @param context simple context wrapper
	 * @return true if the playlist is currently being loaded or expanded.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Static method used to determine if playlist is currently being saved or
	 * expanded.
	 *
	 * @param context simple context wrapper
	 * @return true if the playlist is currently being saved or expanded.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Only a pending or running load is cancelled.
		if (status != PlaylistStatus.SAVING &&
				(playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))) {
			playlistFile.state = TaskState.CANCELLED;
		}

		if ( playlistExpander != null &&
				( playlistExpander.isPending() || playlistExpander.isRunning() ) ) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ((name + ".action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILENAME");
				// Callers can pass 0 or a negative value to accept a playlist of any age.
				final long maxAgeMillis = intent.getLongExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
						DateUtils.DAY_IN_MILLIS);

				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation is checked after loading returns, so a cancelled load never
					// replaces the current playlist, even if one was built.
					if (cancelled || ( playlistFile != null && playlistFile.isCancelled()) || (playlistExpander!= null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(name + ".broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							setCurrent(playlist);

							loadedIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loadedIntent);
						}
					} else {
						// Receivers tell why nothing loaded (for example STALE or NOT_FOUND) from
						// the status extra.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(name + ".broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.STATUS", status.name());
						notLoadedIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notLoadedIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ((name + ".action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				String playlistId = null;
				// EXPAND works on the playlist left by an earlier LOAD. Without one it reports
				// ERROR_EXPANDING with no playlist id.
				Playlist rawPlaylist = current();
				if (rawPlaylist!=null) {
					playlistId = rawPlaylist.getId();

					// All four ids must name string-array resources, since each is passed to
					// getStringArray.
					final int filesResId = intent.getIntExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypeResId = intent.getIntExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					final String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILENAME");

					// An empty filename turns saving off. A null filename passes this check, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = ! "".equals(filename) &&
							intent.getBooleanExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, rawPlaylist.getId());
					} else if (rawPlaylist != null) {
						Resources res = getResources();

						if (res != null) {
							playlistExpander = new PlaylistBuilder(rawPlaylist.getId(), rawPlaylist.getName());
								if (playlistExpander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypeResId);
									// The raw playlist's own description, files, tracks and track
									// types go into the builder first, then the resource arrays
									// are added.
									playlist = playlistExpander.
											description(rawPlaylist.getDescription()).
											add(rawPlaylist.getFiles()).
											add(rawPlaylist.getTracks()).
											add(rawPlaylist.getTrackTypes()).
											add(
													files,
													titles,
													descriptions,
													trackTypes).
											build();
								}

						}
					}

					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(name + ".broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							setCurrent(playlist);

							expandedIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(expandedIntent);
						}

						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ((name + ".action.SAVE").equals(action)) {
				// SAVE writes the current playlist. If there is none, the result is ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(current(),
						intent.getStringExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILENAME"));
			} else if ((name + ".action.CANCEL").equals(action)) {
				// cancelling is handled in onStartCommand
				;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((name + ".action.CANCEL").equals(action)) {
				// This runs on the main thread as soon as the intent arrives, while onHandleIntent
				// runs queued on the worker thread, so CANCEL has to act here to reach work
				// already in progress.
				cancelled = true;

				// make sure to tell the background thread loading the file to
				// stop loading if it's still in process and destroy the service
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service leads to onDestroy, which cancels any expansion still
				// pending or running.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
