/*
 * Turns DeleteFileTask's result into cache service calls and a broadcast, always for the one
 * fromUri and filepath it was built with.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Takes the outcome of deleting a cached file: the item is no longer cached and DELETED is
 * broadcast, or an error message is.
 */
final class CachedFileDeleteListener {
	/** Called on the main thread once the delete has run. */
	final void onDeleted(boolean deleted) {
		// Flag and status are set before broadcastDeleted, so anything reacting to the broadcast
		// already reads the item as uncached and READY.
		if (deleted) {
			service.setCached(fromUri, false);
			service.setStatus(fromUri, CacheStatus.READY);
			service.broadcastDeleted(fromUri, filepath);
		} else {
			service.broadcastErrorMessage(fromUri, "Unable to delete " + filepath);
		}
	}

	/** Constructs a new instance for the item of fromUri and its file. */
	CachedFileDeleteListener(AudioCacheService service, String fromUri, String filepath) {
		this.service = service;
		this.fromUri = fromUri;
		this.filepath = filepath;
	}

	final AudioCacheService service;
	final String fromUri;
	final String filepath;
}
