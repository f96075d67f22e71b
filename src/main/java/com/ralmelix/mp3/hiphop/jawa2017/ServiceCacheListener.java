/*
 * Forwards every status change of the service's own cache straight to that service's
 * broadcastStatusChange, with the same source and status.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Broadcasts the status changes of the service's own cache.
 */
final class ServiceCacheListener implements AudioCacheListener {
	@Override
	public final void onStatusChanged(String src, CacheStatus status) {
		service.broadcastStatusChange(src, status);
	}

	/** Constructs a new instance for the provided service. */
	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	/** Service that broadcasts the changes. */
	final AudioCacheService service;
}
