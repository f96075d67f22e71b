/*
 * Both fields are final, so a request cannot change once it is queued.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/** One queued ArtworkLoader request: the index in the icon array and who gets the drawable. */
final class LoadRequest {
	final int resourceId;
	final ArtworkCallback callback;

	LoadRequest(int resourceId, ArtworkCallback callback) {
		this.resourceId = resourceId;
		this.callback = callback;
	}
}
