/*
 * Runs an Android service that holds an audio cache map and answers cache queries by forwarding
 * them to it. It also starts separate loader, saver and downloader services through intents. Their
 * results come back as broadcasts caught by three nested receivers registered in onCreate. Those
 * receivers update shared fields (cache, the loading and saving flags and file names,
 * pendingLoadName) and re-broadcast this service's own actions. Switching cache files saves the
 * current file first and starts the new load only after the saver reports back. onDestroy
 * unregisters the receivers, asks for a save of the last loaded file and drops the cache; after
 * that, queries return empty answers and setters do nothing.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCache by forwarding each call to the cache field, with a null check so calls
 * after onDestroy fall back instead of throwing.
 */
public class AudioCacheService extends Service implements AudioCache {
	// Audiocache service actions.
	public static final String ACTION_START = "com.example.mp3.hiphop.jawa2017.AudioCache.action.START";
	/**
	 * Save and load both read EXTRA_FILENAME, and a missing or empty name falls back to
	 * DEFAULT_FILENAME.
	 */
	public static final String ACTION_SAVE_CACHE = "com.example.mp3.hiphop.jawa2017.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE = "com.example.mp3.hiphop.jawa2017.AudioCache.action.LOAD_CACHE";
	public static final String ACTION_SET_ITEM = "com.example.mp3.hiphop.jawa2017.AudioCache.action.SET_ITEM";

	/**
	 * A download command reads EXTRA_FROM_URI, EXTRA_OVERWRITE and EXTRA_AUTOPLAY and passes them
	 * to startDownload.
	 */
	public static final String ACTION_DOWNLOAD = "com.example.mp3.hiphop.jawa2017.AudioCache.action.DOWNLOAD";

	/**
	 * A delete command reads only EXTRA_FROM_URI and hands it to deleteCachedFile.
	 */
	public static final String ACTION_DELETE = "com.example.mp3.hiphop.jawa2017.AudioCache.action.DELETE";

	/**
	 * Every broadcast below is sent as an implicit intent with CATEGORY_DEFAULT; STATUS_CHANGE
	 * carries the enum name in EXTRA_STATUS and the source in EXTRA_FILE.
	 */
	public static final String BROADCAST_STATUS_CHANGE = "com.example.mp3.hiphop.jawa2017.AudioCache.broadcast.STATUS_CHANGE";
	public static final String BROADCAST_DOWNLOADING = "com.example.mp3.hiphop.jawa2017.AudioCache.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "com.example.mp3.hiphop.jawa2017.AudioCache.broadcast.DOWNLOADED";
	/**
	 * ERROR is shared by broadcastErrorMessage, broadcastError and broadcastFileError, so
	 * listeners must read EXTRA_FILE and treat EXTRA_ERROR_MESSAGE as optional.
	 */
	public static final String BROADCAST_ERROR = "com.example.mp3.hiphop.jawa2017.AudioCache.broadcast.ERROR";

	public static final String BROADCAST_DELETED = "com.example.mp3.hiphop.jawa2017.AudioCache.broadcast.DELETED";

	public static final String BROADCAST_SAVED = "com.example.mp3.hiphop.jawa2017.AudioCache.broadcast.SAVED";

	public static final String BROADCAST_LOADED = "com.example.mp3.hiphop.jawa2017.AudioCache.broadcast.LOADED";

	public static final String BROADCAST_CANCELLED = "com.example.mp3.hiphop.jawa2017.AudioCache.broadcast.CANCELLED";

	/**
	 * Sent by startDownload in place of a download when the item is cached and its file still
	 * exists on disk.
	 */
	public static final String BROADCAST_ALREADY_IN_CACHE = "com.example.mp3.hiphop.jawa2017.AudioCache.broadcast.ALREADY_IN_CACHE";

	public static final String EXTRA_FILE = "com.example.mp3.hiphop.jawa2017.extra.FILE";

	public static final String EXTRA_FILENAME = "com.example.mp3.hiphop.jawa2017.extra.FILENAME";
	public static final String EXTRA_FROM_URI = "com.example.mp3.hiphop.jawa2017.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.example.mp3.hiphop.jawa2017.extra.TO_PATH";
	/**
	 * Carries the whole cache map as a Parcelable: it is written from the cache field in saveCache
	 * and read back into the cache field by the loader receiver.
	 */
	public static final String EXTRA_AUDIO_CACHE = "com.example.mp3.hiphop.jawa2017.extra.AUDIO_CACHE";

	public static final String EXTRA_STATUS = "com.example.mp3.hiphop.jawa2017.extra.STATUS";
	public static final String EXTRA_AUTOPLAY = "com.example.mp3.hiphop.jawa2017.extra.AUTOPLAY";
	/**
	 * In onStartCommand this extra becomes startDownload's ignoreCache flag; the intent sent on to
	 * FileDownloader always carries false for it.
	 */
	public static final String EXTRA_OVERWRITE = "com.example.mp3.hiphop.jawa2017.extra.OVERWRITE";

	public static final String EXTRA_ERROR_MESSAGE = "com.example.mp3.hiphop.jawa2017.extra.ERROR_MESSAGE";

	// Default cache file name.
	public static final String DEFAULT_FILENAME = "com.example.mp3.hiphop.jawa2017_cache.dat";
	// Last loaded cache filename.
	String defaultFileName = "";
	// File name to load once the current save finishes.
	String pendingLoadName = "";

	// Listener set through setListener.
	AudioCacheListener listener;

	// Cache backing this service.
	AudioCache cache = new AudioCacheMap();
	// Handler for the main thread.
	private final Handler handler = new Handler();

	// Cache load/save state.
	boolean saving;
	/**
	 * Empty while no save is in flight. saveCache refuses a second save of the same name until a
	 * saver broadcast for that name clears it.
	 */
	String savingFileName;
	boolean loading;
	/**
	 * Empty while idle. startLoad skips a path equal to this value, and the loader receiver
	 * ignores results for any other name.
	 */
	String loadingFileName;

	// Cache loader service receiver for when loader completes.
	private AudioCacheLoaderReceiver loaderReceiver;

	// Cache saver service receiver for when saver completes.
	private AudioCacheSaverReceiver saverReceiver;

	// Download event receiver to update cache status.
	private FileDownloaderReceiver downloaderReceiver;

	/**
	 * Each bind returns a new LocalBinder wrapping this service instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder<>(this);
	}
	/**
	 * Returning true makes Android call onRebind, rather than onBind, when clients bind again
	 * after all have unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}
	/**
	 * Each receiver is created only while its field is null. The saving and loading state is reset
	 * when the receivers are registered, so a new instance starts idle.
	 */
	@Override
	public void onCreate() {
		// Use a fresh cache instead of a missing or shared one.
		if (cache == null || cache == AudioCacheMap.INSTANCE) {
			// Replacing the shared AudioCacheMap.INSTANCE keeps this service's entries and
			// listener separate from that singleton.
			cache = new AudioCacheMap();
		}

		// Set up listener to handle cache events.
		cache.setListener(new ServiceCacheListener(this));

		// Set up receiver for download events.
		if ( downloaderReceiver == null ) {
			// Listens for the four FileDownloader result actions. The added category lets
			// broadcasts that carry CATEGORY_DEFAULT still match the filter.
			IntentFilter broadcastFilter =
					new IntentFilter( "com.example.mp3.hiphop.jawa2017.FileDownloader.broadcast.DOWNLOADED" );
			broadcastFilter.addAction( "com.example.mp3.hiphop.jawa2017.FileDownloader.broadcast.DOWNLOADING" );
			broadcastFilter.addAction( "com.example.mp3.hiphop.jawa2017.FileDownloader.broadcast.CANCELLED" );
			broadcastFilter.addAction( "com.example.mp3.hiphop.jawa2017.FileDownloader.broadcast.ERROR" );
			broadcastFilter.addCategory( Intent.CATEGORY_DEFAULT );

			downloaderReceiver = new FileDownloaderReceiver( this );
			// Register the broadcast receiver.
			if ( downloaderReceiver != null ) {
				registerAppReceiver( downloaderReceiver, broadcastFilter );
			}
		}

		// Set up receiver for load/save events.
		if( saverReceiver == null ) {
			// Saver results (saved, cancelled, error) all carry EXTRA_FILENAME, which the receiver
			// checks against savingFileName.
			IntentFilter localFilter = new IntentFilter("com.example.mp3.hiphop.jawa2017.AudioCacheSaver.broadcast.SAVED");
			localFilter.addAction("com.example.mp3.hiphop.jawa2017.AudioCacheSaver.broadcast.CANCELLED");
			localFilter.addAction("com.example.mp3.hiphop.jawa2017.AudioCacheSaver.broadcast.ERROR");
			localFilter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, localFilter);
				this.saving = false;
				this.savingFileName = "";
			}
		}

		if (loaderReceiver == null) {
			// Loader results are matched the same way, but against loadingFileName.
			IntentFilter localFilter = new IntentFilter("com.example.mp3.hiphop.jawa2017.AudioCacheLoader.broadcast.LOADED");
			localFilter.addAction("com.example.mp3.hiphop.jawa2017.AudioCacheLoader.broadcast.CANCELLED");
			localFilter.addAction("com.example.mp3.hiphop.jawa2017.AudioCacheLoader.broadcast.ERROR");
			localFilter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, localFilter);
				loading = false;
				loadingFileName = "";
			}
		}
	}
	// Registers a receiver that only takes broadcasts sent from within this app.
	private void registerAppReceiver( BroadcastReceiver receiver, IntentFilter filter ) {
		// RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU), so these receivers take only this
		// app's broadcasts there; older releases use the two-argument overload.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
			registerReceiver( receiver, filter, Context.RECEIVER_NOT_EXPORTED );
		} else {
			registerReceiver( receiver, filter );
		}
	}
	/**
	 * Receivers are removed before the save below, so that save runs without this instance
	 * tracking its outcome. Resetting savingFileName to empty first keeps saveCache's same-name
	 * check from blocking the request.
	 */
	@Override
	public void onDestroy() {
		if ( downloaderReceiver != null ) {
			unregisterReceiver( downloaderReceiver );
			downloaderReceiver = null;
		}

		if ( saverReceiver != null ) {
			unregisterReceiver( saverReceiver );

			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if ( loaderReceiver != null ) {
			unregisterReceiver( loaderReceiver );

			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}

		// Save cache prior to stopping.
		saveCache(defaultFileName);

		if ( cache != null ) {
			cache.setListener( null );
		}

		// With cache null, every forwarding method takes its fallback branch, e.g. getStatus
		// returns CacheStatus.NONE.
		cache = null;
	}

	/**
	 * Calls equals on the action, so every start intent must carry one. Actions that match no
	 * branch, plus START and SET_ITEM, change nothing.
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		String action = intent.getAction();
		// Ignore start since not much is done when starting.
		if ( action.equals( ACTION_START ) ) {
		} else if ( action.equals( ACTION_SAVE_CACHE ) ) {
			// Get filename from intent.
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// For example, a save intent with no filename extra writes to DEFAULT_FILENAME.
			if (filename == null || filename.length() == 0) {
				filename = DEFAULT_FILENAME;
			}
			// Filename ensured to be non-null and populated.
			saveCache( filename );
		} else if ( action.equals( ACTION_LOAD_CACHE ) ) {
			// Get filename from intent.
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			if (filename == null || filename.length() == 0) {
				filename = DEFAULT_FILENAME;
			}
			// Filename ensured to be non-null and populated.
			startLoad( filename );
		} else if ( action.equals( ACTION_SET_ITEM ) ) {
			// Nothing to do for set item.
		} else if ( action.equals( ACTION_DOWNLOAD ) ) {
			// Start a download.
			boolean overwrite = intent.getBooleanExtra(
					EXTRA_OVERWRITE, false );
			// With EXTRA_OVERWRITE true, startDownload skips its already-cached check and
			// downloads again.
			boolean autoplay = intent.getBooleanExtra(
					EXTRA_AUTOPLAY, false );

			String from = intent.getStringExtra( EXTRA_FROM_URI );
			// A missing URI extra arrives as null, and startDownload then returns false without
			// changing the cache.
			startDownload(from, overwrite, autoplay);
		} else if ( action.equals( ACTION_DELETE ) ) {
			// Delete a file resource.
			String from = intent.getStringExtra( EXTRA_FROM_URI );

			// The boolean result is not used here; callers of the intent learn the outcome only
			// from later broadcasts.
			deleteCachedFile( from );
		}

		// Don't restart the service if killed; commands need to be resent.
		return Service.START_NOT_STICKY;
	}

	// Cache public methods.
	@Override
	public final CacheItem getItem( String src ) {
		// Each query below forwards to the cache and returns a fixed empty answer (empty item,
		// false, NONE or "") once onDestroy has cleared it.
		if ( cache != null ) {
			return cache.getItem( src );
		}

		return CacheItem.empty();
	}
	@Override
	public final boolean hasItem( String src ) {
		if ( cache != null ) {
			return cache.hasItem( src );
		}

		return false;
	}
	@Override
	public final boolean isCached( String src ) {
		if ( cache != null ) {
			return cache.isCached( src );
		}

		return false;
	}
	@Override
	public final CacheStatus getStatus( String src ) {
		if ( cache != null ) {
			return cache.getStatus( src );
		}

		return CacheStatus.NONE;
	}
	@Override
	public final String getFilePath( String src ) {
		if ( cache != null ) {
			return cache.getFilePath( src );
		}

		return "";
	}
	@Override
	public final String getUri(String src) {
		if (cache != null) {
			return cache.getUri(src);
		}

		return "";
	}

	@Override
	public final String createFilePath( String src ) {
		if ( cache != null ) {
			return cache.createFilePath( src );
		}

		return "";
	}

	@Override
	public final String getCacheFolder() {
		if ( cache != null ) {
			return cache.getCacheFolder();
		}

		return "";
	}
	@Override
	public final void setListener( AudioCacheListener listener ) {
		// Stored only on the service and never passed to the cache, which keeps the
		// ServiceCacheListener set in onCreate or the LoaderCacheListener set after a load.
		this.listener = listener;
	}
	@Override
	public final void setCached( String src, boolean bCached ) {
		// Setters silently do nothing after onDestroy because the cache is null by then.
		if ( cache != null ) {
			cache.setCached( src, bCached );
		}
	}
	@Override
	public final void setStatus( String src, CacheStatus st ) {
		if ( cache != null ) {
			cache.setStatus( src, st );
		}
	}
	@Override
	public final void setProgress( String src, int progress ) {
		if ( cache != null ) {
			cache.setProgress( src, progress );
		}
	}
	@Override
	public final void setFilePath( String src, String filepath ) {
		if ( cache != null ) {
			cache.setFilePath( src, filepath );
		}
	}
	@Override
	public final void updateProgress( String src, int progress, CacheStatus status ) {
		if ( cache != null ) {
			cache.updateProgress( src, progress, status );
		}
	}

	// Cache load, save methods
	public final void switchCache( String path ) {
		// Example: with defaultFileName "a.dat", switchCache("b.dat") stores "b.dat" as pending
		// and saves "a.dat". When the saver reports saved, cancelled or error for "a.dat", the
		// saver receiver calls startLoad("b.dat"). Switching to the current name only clears any
		// pending load.
		if ( path == null || path.length() <= 0 ) {
			return;
		}
		// If nothing has been loaded then load right away.
		if (defaultFileName == null || defaultFileName.length() == 0) {
			// No completed load means there is nothing to save first, so the new file loads at
			// once.
			startLoad( path );
		} else if ( !path.equals( defaultFileName ) ) {
			// Save the current cache first; the pending load starts once saving finishes.
			this.pendingLoadName = path;
			saveCache( defaultFileName );
		} else {
			pendingLoadName = "";
		}
	}
	/**
	 * Package-private so the saver receiver can call it. A new path replaces loadingFileName, so
	 * the loader receiver then ignores results from the earlier load.
	 */
	final void startLoad( String path ) {
		if ( path != null && path.length() > 0 && cache != null ) {
			// make sure cache isn't already being loaded
			if ( !path.equals( loadingFileName ) ) {
				// Load the cache from file.
				Intent intent = new Intent( this, AudioCacheLoader.class );
				intent.putExtra( EXTRA_FILENAME, path );
				// cache will be broadcasted on complete.
				loading = true;
				loadingFileName = path;
				// The loaded cache is not read here; it arrives later in the LOADED broadcast
				// handled by AudioCacheLoaderReceiver.
				startService( intent );

				// Clear pending loader name if set.
				if( path.equals( pendingLoadName ) ) {
					// Clearing the pending name stops a later saver result from starting the same
					// load again.
					pendingLoadName = "";
				}
			}
		}
	}
	/**
	 * Private, and ignores an empty path or one already being saved. The cast requires the cache
	 * to be an AudioCacheMap; any other AudioCache implementation throws ClassCastException here.
	 */
	private void saveCache( String path ) {
		if ( path != null && path.length() > 0 &&
			 cache != null && !path.equals( savingFileName ) ) {
			// Save the cache to file.
			Intent intent = new Intent( this, AudioCacheSaver.class );
			intent.putExtra( EXTRA_AUDIO_CACHE, (AudioCacheMap) cache );
			intent.putExtra( EXTRA_FILENAME, path );

			// saving and savingFileName stay set until a saver broadcast carrying this path
			// arrives.
			saving = true;
			savingFileName = path;
			startService( intent );
		}
	}

	// Cache UI interface methods.

	public final boolean startDownload( String fromUri, boolean ignoreCache, boolean autoplay ) {
		// Returns true when it either sends ALREADY_IN_CACHE or starts the downloader. It returns
		// false for a null cache, an empty URI or unavailable storage.
		if ( cache == null || fromUri == null || fromUri.length() <= 0 ) {
			return false;
		}

		// Don't download if already downloaded and not ignoring cache.
		if ( !ignoreCache && cache.isCached( fromUri ) ) {
			// See if can just do update status and return.
			String filepath = cache.getFilePath( fromUri );
			// make sure file can be found.
			File f = new File( filepath );
			// If the cached file has been removed from disk, control falls through and the item is
			// downloaded again.
			if ( f.exists() ) {
				cache.setStatus( fromUri, CacheStatus.READY );

				Intent i = new Intent();
				i.setAction( BROADCAST_ALREADY_IN_CACHE  );
				i.addCategory( Intent.CATEGORY_DEFAULT );

				i.putExtra( EXTRA_FROM_URI, fromUri );
				i.putExtra( EXTRA_TO_PATH, filepath );
				i.putExtra( EXTRA_AUTOPLAY, autoplay );
				sendBroadcast( i );

				return true;
			}
		}

		// Download the file.
		if ( StorageUtils.isStorageAvailable() ) {
			// QUEUED is set before the downloader starts. FileDownloaderReceiver later moves the
			// item to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
			cache.setStatus( fromUri, CacheStatus.QUEUED );

			File prepCache = new File( cache.getCacheFolder() );
			// The mkdirs result is ignored; it returns false when the folder already exists, which
			// is fine here.
			prepCache.mkdirs();

			// The target path is created, stored in the item and then read back from the cache for
			// the intent, so both hold the same value.
			String filepath = cache.createFilePath( fromUri );
			cache.setFilePath( fromUri, filepath );

			Intent intent = new Intent( this, FileDownloader.class );
			intent.putExtra( EXTRA_FROM_URI, fromUri );
			intent.putExtra( EXTRA_TO_PATH, cache.getFilePath( fromUri ) );
			// only accept audio mimetypes
			intent.putExtra( "com.example.mp3.hiphop.jawa2017.extra.ACCEPT_HEADER", "audio/*" );
			intent.putExtra( EXTRA_AUTOPLAY, autoplay );
			// The downloader is always told not to overwrite, whatever ignoreCache was.
			intent.putExtra( EXTRA_OVERWRITE, false );
			// Reject HTML responses.
			ArrayList<String> unAcceptable = new ArrayList<String>();
			unAcceptable.add( "text/html" );
			intent.putStringArrayListExtra( "com.example.mp3.hiphop.jawa2017.extra.UNACCEPTABLE_MIME_TYPES",
											unAcceptable );

			startService( intent );

			return true;
		}

		return false;
	}

	/**
	 * The parameter is the source URI used as the cache key. Only a DOWNLOADING item gets a CANCEL
	 * intent; QUEUED and every other status are left unchanged.
	 */
	public final void cancelDownload( String filename ) {
		if ( cache == null || filename == null || filename.length() <= 0 ) {
			return;
		}

		CacheStatus status = cache.getStatus( filename );

		if ( status == CacheStatus.QUEUED ) {
			// Queued downloads are left as they are.
		} else if ( status == CacheStatus.DOWNLOADING ) {
			// cancel download.
			Intent intent = new Intent(
					"com.example.mp3.hiphop.jawa2017.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class );
			intent.putExtra( EXTRA_FROM_URI, filename );
			startService( intent );
		}
	}

	public final boolean deleteCachedFile( String fromUri ) {
		// Returns true whenever storage is available and the item is marked cached, including when
		// its path is empty and nothing is deleted.
		if ( cache == null || fromUri == null || fromUri.length() <= 0 ) {
			return false;
		}

		if ( StorageUtils.isStorageAvailable() && cache.isCached( fromUri ) ) {
			String filepath = cache.getFilePath(fromUri);
			if(filepath == null || filepath.length() <= 0) {
				// Nothing to delete, bad call.
			} else if (new File( filepath ).exists() ) {
				// Deletion runs through DeleteFileTask with a listener bound to this service, the
				// URI and the path; this method does not wait for it to finish.
				CachedFileDeleteListener listener = new CachedFileDeleteListener( this, fromUri, filepath );

				DeleteFileTask task = new DeleteFileTask( listener );
				task.execute( filepath );
			} else {
				// Nothing to delete so note in cache.
				cache.setCached( fromUri, false );
				cache.setStatus(fromUri, CacheStatus.READY);
			}

			return true;
		}

		return false;
	}

	// Service broadcasts.
	final void broadcastDownloading(String source, String filepath) {
		// Each helper below builds a fresh implicit intent and sends it with sendBroadcast, so any
		// receiver whose filter matches the action and category gets it.
		Intent i = new Intent();
		i.setAction( BROADCAST_DOWNLOADING  );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		i.putExtra( EXTRA_FROM_URI, source );
		i.putExtra( EXTRA_TO_PATH, filepath );
		sendBroadcast( i );
	}
	final void broadcastDownloaded(String source, String filepath, boolean autoPlay) {
		Intent i = new Intent();
		i.setAction( BROADCAST_DOWNLOADED  );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		i.putExtra( EXTRA_FROM_URI, source );
		i.putExtra( EXTRA_TO_PATH, filepath );
		i.putExtra( EXTRA_AUTOPLAY, autoPlay );
		sendBroadcast( i );
	}
	/**
	 * Puts the source under EXTRA_FILE and the text under EXTRA_ERROR_MESSAGE.
	 */
	final void broadcastErrorMessage(String source, String message) {
		Intent i = new Intent();
		i.setAction( BROADCAST_ERROR );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		i.putExtra( EXTRA_ERROR_MESSAGE, message );
		i.putExtra( EXTRA_FILE, source );
		sendBroadcast( i );
	}
	/**
	 * Used by the loader and saver error paths, and by download errors without a message.
	 * EXTRA_FILE is an empty string and there is no message extra.
	 */
	final void broadcastError() {
		Intent i = new Intent();
		i.setAction( BROADCAST_ERROR );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		i.putExtra( EXTRA_FILE, "" );
		sendBroadcast( i );
	}
	// Sent when a cache item's status changes.
	final void broadcastStatusChange(String source, CacheStatus status) {
		Intent i = new Intent();
		i.setAction( BROADCAST_STATUS_CHANGE );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		// name() gives the enum constant name, e.g. "DOWNLOADING", so status must be non-null.
		i.putExtra( EXTRA_STATUS, status.name() );
		i.putExtra( EXTRA_FILE, source );
		sendBroadcast( i );
	}
	final void broadcastDeleted(String source, String fromUri) {
		// Broadcast deleted.
		Intent i = new Intent();
		i.setAction( BROADCAST_DELETED );
		i.addCategory( Intent.CATEGORY_DEFAULT );
		// The second argument is placed under EXTRA_TO_PATH.
		i.putExtra( EXTRA_FROM_URI, source );
		i.putExtra( EXTRA_TO_PATH, fromUri );
		sendBroadcast( i );
	}

	final void broadcastLoaded(String filename) {
		Intent i = new Intent();
		i.setAction( BROADCAST_LOADED  );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		i.putExtra( EXTRA_FILENAME, filename );
		sendBroadcast( i );
	}
	final void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction( BROADCAST_SAVED  );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		i.putExtra( EXTRA_FILENAME, filename );
		sendBroadcast( i );
	}
	final void broadcastCancelled(String filename) {
		Intent i = new Intent();
		i.setAction( BROADCAST_CANCELLED  );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		i.putExtra( EXTRA_FILENAME, filename );
		sendBroadcast( i );
	}
	final void broadcastFileError(String filename) {
		Intent i = new Intent();
		i.setAction( BROADCAST_ERROR  );
		i.addCategory( Intent.CATEGORY_DEFAULT );

		// The argument is placed under EXTRA_FILE; the downloader receiver passes its error text
		// here.
		i.putExtra( EXTRA_FILE, filename );
		sendBroadcast( i );
	}

	/**
	 * Handles AudioCacheLoader results. Each branch acts only when the filename matches
	 * loadingFileName, then clears the loading state.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.mp3.hiphop.jawa2017.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.FILENAME");

				if (filename != null && filename.equals(service.loadingFileName)) {
					// Recording the loaded name makes it the target of later saves in switchCache
					// and onDestroy.
					service.defaultFileName = filename;

					// Get cache out of extra.
					service.cache = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);

					// Clear pending load name if loaded.
					if (filename.equals(service.pendingLoadName)) {
						service.pendingLoadName = "";
					}

					// The new map gets a LoaderCacheListener built from this receiver instead of
					// the ServiceCacheListener set in onCreate.
					service.cache.setListener(new LoaderCacheListener(this));

					// Broadcast receipt of loaded cache
					service.broadcastLoaded(filename);
					service.loading = false;
					service.loadingFileName = "";
				}
			} else if ("com.example.mp3.hiphop.jawa2017.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.FILENAME");

				if (filename != null && filename.equals(service.loadingFileName)) {
					// Broadcast cancellation.
					service.broadcastCancelled(filename);
					service.loading = false;
					service.loadingFileName = "";
				}
			} else if ("com.example.mp3.hiphop.jawa2017.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.FILENAME");

				if (filename != null && filename.equals(service.loadingFileName)) {
					// A load error sends the generic error broadcast, so listeners get no filename
					// for it.
					service.broadcastError();
					service.loading = false;
					service.loadingFileName = "";
				}
			}
		}
	}

	/**
	 * Handles AudioCacheSaver results. All three outcomes clear the saving state and start any
	 * pending load, so a cache switch goes ahead even when the save fails or is cancelled.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.mp3.hiphop.jawa2017.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.FILENAME");
				// Results for a name other than savingFileName, such as the save started by
				// onDestroy of an earlier instance, are ignored.
				if (filename != null && filename.equals(service.savingFileName)) {
					// Broadcast saving was successful.
					service.broadcastSaved(filename);
					service.saving = false;
					service.savingFileName = "";

					// Trigger a load operation if loader pending.
					if (service.pendingLoadName != null && service.pendingLoadName.length() > 0) {
						// startLoad already clears a matching pending name; the reset after it
						// also covers a pending name equal to loadingFileName, which startLoad
						// skips.
						service.startLoad( service.pendingLoadName );
						service.pendingLoadName = "";
					}
				}
			} else if ("com.example.mp3.hiphop.jawa2017.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.FILENAME");
				if (filename != null && filename.equals(service.savingFileName)) {
					service.broadcastCancelled(filename);
					service.saving = false;
					service.savingFileName = "";

					// Trigger a load operation if loader pending.
					if (service.pendingLoadName != null && service.pendingLoadName.length() > 0) {
						service.startLoad( service.pendingLoadName );
						service.pendingLoadName = "";
					}
				}
			} else if ("com.example.mp3.hiphop.jawa2017.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.FILENAME");
				if (filename != null && filename.equals(service.savingFileName)) {
					service.broadcastError();
					service.saving = false;
					service.savingFileName = "";

					// Trigger a load operation if loader pending.
					if (service.pendingLoadName != null && service.pendingLoadName.length() > 0) {
						service.startLoad( service.pendingLoadName );
						service.pendingLoadName = "";
					}
				}
			}
		}
	}

	/**
	 * Updates item status from FileDownloader results. It ignores events whose URI is empty or not
	 * in the cache, and reads service.cache directly, without the service's null checks.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
		public void onReceive( Context context, Intent intent ) {
			String action = intent.getAction();
			// DOWNLOADING is tested in its own if; the chain below then checks the other three
			// actions against the same action string.
			if ("com.example.mp3.hiphop.jawa2017.FileDownloader.broadcast.DOWNLOADING".equals( action )) {
				String filename = intent.getStringExtra( "com.example.mp3.hiphop.jawa2017.extra.FROM_URI" );
				if ( filename != null && filename.length() > 0 && service.cache.hasItem( filename )) {
					String filepath = intent.getStringExtra( "com.example.mp3.hiphop.jawa2017.extra.TO_PATH" );
					// Update cache with new value.
					service.cache.setStatus( filename, CacheStatus.DOWNLOADING );

					// Broadcast downloading
					service.broadcastDownloading(filename, filepath);
				}
			}

			if ("com.example.mp3.hiphop.jawa2017.FileDownloader.broadcast.DOWNLOADED".equals( action )) {
				String filename = intent.getStringExtra( "com.example.mp3.hiphop.jawa2017.extra.FROM_URI" );
				if ( filename != null && filename.length() > 0 && service.cache.hasItem( filename ) ) {
					String filepath = intent.getStringExtra( "com.example.mp3.hiphop.jawa2017.extra.TO_PATH" );
					// Update cache with new value; always broadcast downloaded once downloaded.
					service.cache.setCached( filename, true );
					service.cache.setStatus( filename, CacheStatus.DOWNLOADED );

					// Broadcast downloaded message
					boolean bAutoPlay = intent.getBooleanExtra( "com.example.mp3.hiphop.jawa2017.extra.AUTOPLAY", false );
					// The autoplay value sent with the download request is read back from the
					// downloader's broadcast and passed on.
					service.broadcastDownloaded(
						filename, filepath, bAutoPlay );
				}
			} else if ("com.example.mp3.hiphop.jawa2017.FileDownloader.broadcast.CANCELLED".equals( action )) {
				String filename = intent.getStringExtra( "com.example.mp3.hiphop.jawa2017.extra.FROM_URI" );
				if ( filename != null && filename.length() > 0 && service.cache.hasItem( filename ) ) {
					// Update cache with new value
					service.cache.setStatus( filename, CacheStatus.CANCELLED );
				}
			} else if ("com.example.mp3.hiphop.jawa2017.FileDownloader.broadcast.ERROR".equals( action )) {
				String filename = intent.getStringExtra( "com.example.mp3.hiphop.jawa2017.extra.FROM_URI" );
				if ( filename != null && filename.length() > 0 && service.cache.hasItem( filename ) ) {
					// Update cache with new value
					service.cache.setStatus( filename, CacheStatus.ERROR );
					// Pass on the error message.
					String error = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.ERROR_MESSAGE");
					// When the downloader supplies error text, that text is passed on; otherwise
					// the generic error with an empty EXTRA_FILE is sent.
					if (error != null && error.length() > 0) {
						service.broadcastFileError( error );
					} else {
						service.broadcastError();
					}
				}
			}
		}
	}
}
