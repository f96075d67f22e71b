package com.ralmelix.mp3.hiphop.jawa2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that checks each item of the activity's playlist against the
 * cache service, updates cache entries to reflect current playback state, and
 * starts queued downloads depending on the connection type. The UI list
 * adapter is notified when the cache information changes, ensuring the list
 * reflects the latest cache status.
 */
final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
	@Override
	protected final Boolean doInBackground(Void... arguments) {
		boolean changed = false;
		// Without a playlist or cache service, no entry is touched and false is returned, so the
		// adapter is not notified.
		if (this.activity.currentPlaylist != null && this.activity.audioCacheService != null) {
			boolean connected = ConnectivityUtil.isConnected();
			boolean metered = ConnectivityUtil.isMobile();
			if (activity.audioService != null) {
				// When the service holds another playlist, present is an empty item and no entry
				// counts as current.
				boolean sameList = activity.currentPlaylist.matches(activity.audioService.getPlaylist());
				AudioItem present = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int total = activity.currentPlaylist.size();
				// isCancelled is checked per entry, so cancelling ends the loop early. Changes
				// already made stay, but the adapter is not notified.
				for (int position = 0; position < total && !isCancelled(); position++) {
					var entry = activity.currentPlaylist.getItem(position);
					if (entry != null) {
						var url = entry.getUri();
						boolean samePlaying = AudioItem.isSameItem(entry, present);
						if (activity.audioCacheService.hasItem(url)) {
							var cached = activity.audioCacheService.getItem(url);
							if (cached.isCached()) {
								// An entry stays marked cached only while connected and
								// its cached file exists.
								boolean exists = connected && activity.isTrackCached(url);
								if (!exists) {
									activity.audioCacheService.setCached(url, false);
									changed = true;
								}
							}
							CacheStatus status = cached.getStatus();
							// On a metered connection, a queued entry starts downloading only if
							// it needs a download and has a non-empty location.
							if (metered && status == CacheStatus.QUEUED) {
								if (entry.isCacheable()
									&& !entry.getUri().isEmpty()) {
									activity.audioCacheService.startDownload(entry.getUri(),
																			 false,
																			 false);
								}
							} else if (status == CacheStatus.PLAYING
									   || status == CacheStatus.STREAMING) {
								// A PLAYING or STREAMING status left on any entry other than the
								// service's current one is reset to STOPPED.
								if (!sameList || !samePlaying) {
									activity.audioCacheService.setStatus(url, CacheStatus.STOPPED);
									changed = true;
								}
							}
						}
						// The current entry's status is set even if the cache holds no item for
						// it. If the service is neither playing nor paused, the status is left
						// alone.
						if (sameList && samePlaying) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(url, CacheStatus.STREAMING);
									changed = true;
								} else {
									activity.audioCacheService.setStatus(url, CacheStatus.PLAYING);
									changed = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(url, CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without an audio service, only the cached flags are checked and statuses are
				// left as they are.
				int total = activity.currentPlaylist.size();
				for (int position = 0; position < total && !isCancelled(); position++) {
					var entry = activity.currentPlaylist.getItem(position);
					if (entry != null) {
						var url = entry.getUri();
						if (activity.audioCacheService.hasItem(url)) {
							var cached = activity.audioCacheService.getItem(url);
							if (cached.isCached()) {
								boolean exists = connected && activity.isTrackCached(url);
								if (!exists) {
									activity.audioCacheService.setCached(url, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		// changed is true after every setStatus, even when the status was already the same. So
		// while a track plays, every run notifies the adapter.
		return changed;
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Boolean changed) {
		if (!isCancelled()) {
			// The adapter is notified only when something changed and the task was not cancelled.
			if (changed) {
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/** Constructs a new instance bound to the provided activity. */
	CacheRefreshTask(Audio117723 a) {
		this.activity = a;
	}

	/** Playlist screen requesting cache refresh and receiving change notifications. */
	Audio117723 activity;
}
