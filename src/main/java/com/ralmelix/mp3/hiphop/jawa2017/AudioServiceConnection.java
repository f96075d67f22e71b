package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection implementation that wires the activity to its
 * AudioService instance, synchronizes UI and playlist state, and clears the
 * bound flag when the service disconnects.
 */
final class AudioServiceConnection implements ServiceConnection {
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		LocalBinder binder = (LocalBinder) service;
		activity.audioService = (AudioService) binder.getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		// UI sync runs before playlist reconciliation, so it reflects the service state as found.
		activity.updateSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio117723.syncServiceState(activity);
		}
		if (activity.currentPlaylist != null) {
			if (activity.audioService != null) {
				var incoming = activity.audioService.getPlaylist();
				// A missing or empty service playlist is replaced by the activity's. A non-empty
				// one is adopted only when isSameAs matches; otherwise neither side changes.
				if (incoming == null || incoming.size() == 0) {
					activity.audioService.setPlaylist(activity.currentPlaylist);
					activity.audioService.refreshPlaylist();
					activity.audioService.setPlayMode(activity.getPlayMode());
				} else {
					if (activity.currentPlaylist.isSameAs(incoming)) {
						// Adopting the service's instance leaves the activity, the service and the
						// adapter sharing one playlist object.
						activity.currentPlaylist = incoming;
						activity.audioService.refreshPlaylist();
						activity.audioService.setPlayMode(activity.getPlayMode());
						var adapter = (AudioListAdapter) activity.getListAdapter();
						if (adapter != null)
							adapter.setPlaylist(activity.currentPlaylist);
					}
				}
				// The pending load only runs when the activity has a playlist.
				if (activity.playlistNeedsLoad) {
					Audio117723.loadPendingPlaylist(activity);
					Audio117723.refreshPendingList(activity);
				}
			}
		}
		// Runs on every connection, with or without a playlist.
		Audio117723.finishServiceSetup(activity);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceBound = false;
	}
	
	/** Constructs a new instance bound to the provided activity. */
	AudioServiceConnection(Audio117723 activity) {
		this.activity = activity;
	}
	
	/** Activity that receives audio service connection lifecycle callbacks. */
	final Audio117723 activity;
}
