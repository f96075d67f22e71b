package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection that links the activity to the background AudioService,
 * synchronizes UI state once connected, reconciles playlists, and clears the
 * bound flag when disconnected.
 */
final class AudioServiceConnectionTwo implements ServiceConnection {
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		LocalBinder binder = (LocalBinder) service;
		activity.audioService = (AudioService) binder.getService();
		activity.serviceBound = true;
		activity.updateProgressUi();
		// UI sync runs before playlist reconciliation, so it reflects the service state as found.
		activity.updateProgressUi();
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio117725.syncServiceState(activity);
		}
		if (activity.playlist != null) {
			if (activity.audioService != null) {
				var incoming = activity.audioService.getPlaylist();
				// A missing or empty service playlist is replaced by the activity's. A non-empty
				// one is adopted only when isSameAs matches; otherwise neither changes.
				if (incoming == null || incoming.size() == 0) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
					activity.audioService.setPlayMode(activity.getPlayMode());
				} else if (activity.playlist.isSameAs(incoming)) {
					// Adopting the service's instance leaves the activity, the service and the
					// adapter sharing one playlist object.
					activity.playlist = incoming;
					activity.audioService.refreshPlaylist();
					activity.audioService.setPlayMode(activity.getPlayMode());
					var adapter = (AudioListAdapter) activity.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(activity.playlist);
				}
				// The pending load only runs when the activity has a playlist.
				if (activity.pendingReposition) {
					Audio117725.loadPendingPlaylist(activity);
					Audio117725.refreshPendingList(activity);
				}
			}
		}
		// Runs on every connection, with or without a playlist.
		Audio117725.finishServiceSetup(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}

	/** Constructs a new instance bound to the provided activity. */
	AudioServiceConnectionTwo(Audio117725 activity) {
		this.activity = activity;
	}

	/** Activity that receives service lifecycle notifications. */
	final Audio117725 activity;
}
