/*
 * Binds the playlist activity to the audio cache service. On connect it takes the service from the
 * binder, marks the activity bound and points the service at the activity's cache file. On
 * disconnect it clears the flag and hands over to the activity. The activity's cacheService and
 * cacheBound fields are the state it shares with the rest of the screen.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection that binds the activity to the AudioCacheService and
 * switches the service to this activity's cache file.
 */
final class CacheConnection implements ServiceConnection {
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast only holds when the service returns a LocalBinder; any other binder throws
		// ClassCastException here.
		LocalBinder binder = (LocalBinder) service;
		activity.cacheService = (AudioCacheService) binder.getService();
		activity.cacheBound = true;
		// Called on every connect, so from then on the service uses this activity's cache file.
		activity.cacheService.switchCache("Audio117725_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// The flag drops before cacheDisconnected runs. The cacheService reference is not cleared
		// here.
		activity.cacheBound = false;
		Audio117725.cacheDisconnected(activity);
	}

	/** Constructs a new instance bound to the provided activity. */
	CacheConnection(Audio117725 activity) {
		this.activity = activity;
	}

	/** Activity that receives audio cache service lifecycle callbacks. */
	final Audio117725 activity;
}
