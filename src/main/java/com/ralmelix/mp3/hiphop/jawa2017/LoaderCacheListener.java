/*
 * Forwards each status change of a cache that the loader receiver placed in the service to that
 * service's broadcastStatusChange, reaching the service through the receiver it holds.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Broadcasts the status changes of a cache the loader receiver put in the service.
 */
final class LoaderCacheListener implements AudioCacheListener {
	@Override
	public final void onStatusChanged(String src, CacheStatus status) {
		receiver.service.broadcastStatusChange(src, status);
	}

	/** Constructs a new instance for the provided receiver. */
	LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	/** Receiver whose service broadcasts the changes. */
	final AudioCacheService.AudioCacheLoaderReceiver receiver;
}
