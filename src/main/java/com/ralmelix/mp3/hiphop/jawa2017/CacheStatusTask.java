/*
 * Runs off the main thread, reading the activity's playlist, cache service and audio service
 * fields, and writes back only through setCached, setStatus and startDownload on the cache
 * service. doInBackground returns whether any entry changed, and onPostExecute then refreshes the
 * list adapter on the main thread. Which loop runs depends on whether an audio service is bound:
 * with one, play states are matched to the current item; without one, only stale cached flags are
 * cleared.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that checks each item of the activity's playlist against the
 * cache service, updates cache entries to reflect current playback state, and
 * starts queued downloads depending on the connection type. The list adapter
 * is notified when the cache information changes.
 */
final class CacheStatusTask extends AsyncTask<Void, Void, Boolean> {
	@Override
	protected final Boolean doInBackground(Void... arguments) {
		boolean changed = false;
		// Without a playlist or cache service, no entry is touched and false is returned, so the
		// adapter is not notified.
		if (this.activity.playlist != null && this.activity.cacheService != null) {
			// Read once per run, so every entry is judged against the same connection state even
			// if it changes during the loop.
			boolean connected = ConnectivityUtil.isConnected();
			boolean metered = ConnectivityUtil.isMobile();
			if (activity.audioService != null) {
				// When the service holds another playlist, present is an empty item and no entry
				// counts as current.
				boolean sameList = activity.playlist.matches(activity.audioService.getPlaylist());
				AudioItem present = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int total = activity.playlist.size();
				// isCancelled is checked per entry, so cancelling ends the loop early. Changes
				// already made stay, but the adapter is not notified.
				for (int position = 0; position < total && !isCancelled(); position++) {
					// Example: in a three-entry playlist whose second entry is the service's
					// current item, with the service paused, entries one and three with a leftover
					// PLAYING status become STOPPED and entry two becomes PAUSED, so changed ends
					// true.
					var entry = activity.playlist.getItem(position);
					if (entry != null) {
						var url = entry.getUri();
						boolean samePlaying = AudioItem.isSameItem(entry, present);
						if (activity.cacheService.hasItem(url)) {
							// Looked up only after hasItem confirms the URL, since the reads below
							// assume an entry exists.
							var cached = activity.cacheService.getItem(url);
							if (cached.isCached()) {
								// An entry stays marked cached only while connected and its
								// cached file exists.
								boolean exists = connected && activity.isCached(url);
								if (!exists) {
									activity.cacheService.setCached(url, false);
									changed = true;
								}
							}
							CacheStatus status = cached.getStatus();
							// On a metered connection, a queued entry starts downloading only if
							// it is cacheable and has a non-empty URI.
							if (metered && status == CacheStatus.QUEUED) {
								if (entry.isCacheable() && !entry.getUri().isEmpty()) {
									// Starting a download does not set changed, so this task does
									// not refresh the list for it.
									activity.cacheService.startDownload(entry.getUri(), false, false);
								}
							} else if (status == CacheStatus.PLAYING
									   || status == CacheStatus.STREAMING) {
								// A PLAYING or STREAMING status left on any entry other than the
								// service's current one is reset to STOPPED.
								if (!sameList || !samePlaying) {
									activity.cacheService.setStatus(url, CacheStatus.STOPPED);
									changed = true;
								}
							}
						}
						// The current entry's status is set even if the cache holds no item for
						// it. If the service is neither playing nor paused, the status is left
						// alone.
						if (sameList && samePlaying) {
							// Streaming is only checked while playing; a paused service gives
							// PAUSED whether it streams or not.
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(url, CacheStatus.STREAMING);
								} else {
									activity.cacheService.setStatus(url, CacheStatus.PLAYING);
								}
								changed = true;
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(url, CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without an audio service, only the cached flags are checked and statuses are
				// left as they are.
				int total = activity.playlist.size();
				// Same stale-flag rule as the first loop in one condition: an entry marked cached
				// is unmarked when the device is offline or activity.isCached reports no file.
				for (int position = 0; position < total && !isCancelled(); position++) {
					var entry = activity.playlist.getItem(position);
					if (entry != null) {
						var url = entry.getUri();
						if (activity.cacheService.hasItem(url)
							&& activity.cacheService.getItem(url).isCached()
							&& !(connected && activity.isCached(url))) {
							activity.cacheService.setCached(url, false);
							changed = true;
						}
					}
				}
			}
		}
		// True if either loop wrote any flag or status; a run with nothing to change returns false
		// and the list stays as drawn.
		return changed;
	}

	@Override
	protected final void onPostExecute(Boolean changed) {
		// The adapter is notified only when something changed and the task was not cancelled.
		if (!isCancelled() && changed) {
			// The cast assumes the activity's list adapter is a BaseAdapter; a null adapter just
			// skips the refresh.
			BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** Constructs a new instance bound to the provided activity. */
	CacheStatusTask(Audio117725 activity) {
		this.activity = activity;
	}

	/** Playlist screen requesting the cache refresh and receiving change notifications. */
	final Audio117725 activity;
}
