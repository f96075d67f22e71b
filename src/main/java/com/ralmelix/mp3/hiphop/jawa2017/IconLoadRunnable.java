package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Background runnable that processes queued LoadRequests, fetching drawables
 * from its icon resource array on demand and delivering them back to callers
 * on the UI handler, while caching the results for future requests.
 */
final class IconLoadRunnable implements Runnable {
	/**
     * Processes the queue of pending load requests until it is empty,
     * resolving each request's drawable either from the cache (on the UI
     * thread) or from the underlying icon array (delivered via the UI thread).
     */
	@Override
	public final void run() {
		// Holding this runnable's monitor keeps two concurrent run() calls from draining the queue
		// at once. It does not lock owner.requests itself.
		synchronized (this) {
			while (owner.requests.size() > 0) {
				// Requests are taken from the front of the list, so they are served in order. A
				// null entry is removed and skipped.
				var item = owner.requests.remove(0);
				if (item != null) {
					// A hit needs both a key and a non-null value. An id mapped to null takes the
					// reload path instead.
					if (owner.cache.hasDrawable(item.resourceId)
							&& owner.cache.getDrawable(item.resourceId) != null) {
						// Cache hit: fetch the drawable on the UI thread and
						// hand it back to the callback.
						owner.handler.post(new DrawableFetcher(this, item));
					} else {
						// Cache miss: resolve the drawable from the icon array,
						// caching it and delivering it on the UI thread.
						Context ctx = null;
						if (owner.contextRef != null)
							ctx = owner.contextRef.get();
						TypedArray arr = null;
						if (owner.arrayRef != null)
							arr = owner.arrayRef.get();
						// If the array reference is unset or has been cleared, the array is
						// reloaded from the context's resources and the reference is read again.
						// Without a live context the request is dropped with no callback.
						if (arr == null && ctx != null) {
							owner.loadArray(ctx.getResources());
							if (owner.arrayRef != null)
								arr = owner.arrayRef.get();
						}
						if (ctx != null && arr != null && item != null) {
							// An id below 0, at or above 16777215, or past the array's length is
							// dropped with no callback.
							if (item.resourceId >= 0 && item.resourceId < 16777215) {
								if (item.resourceId < arr.length()) {
									try {										
										var drawable = arr.getDrawable(item.resourceId);
										if (drawable != null) {
											// The drawable is cached before the post, so later
											// requests for the same id take the hit path. A null
											// drawable is neither cached nor delivered.
											owner.cache.putDrawable(item.resourceId, drawable);
											owner.handler.post(new DrawableDeliverer(this, item, drawable));
										}
									} catch (Resources.NotFoundException e) {
										// Resource missing from the icon array;
										// the request is dropped silently.
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/** Constructs a new instance bound to the given owning ArtworkLoader. */
	IconLoadRunnable(ArtworkLoader owner) {
		this.owner = owner;
	}
	
	/** ArtworkLoader that owns this runnable and supplies its request queue, cache and icon array. */
	final ArtworkLoader owner;
}
