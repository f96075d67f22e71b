package com.ralmelix.mp3.hiphop.jawa2017;

import android.graphics.drawable.Drawable;

/**
 * Runnable that retrieves a cached drawable for an icon request and delivers it
 * to the attached callback on the UI thread, if the request has a callback and
 * the cache still holds the drawable.
 */
final class DrawableFetcher implements Runnable {
	@Override
	public final void run() {
		if (item.callback != null) {
			// The cache is read when this runs, not when it was posted. If the entry is gone by
			// then, no callback fires.
			var drawable = owner.owner.cache.getDrawable(item.resourceId);
			if (drawable != null)
				item.callback.onDrawableLoaded(drawable);
		}
	}
	
	/** Constructs a new instance bound to its owner and request. */
	DrawableFetcher(IconLoadRunnable owner, LoadRequest item) {
		this.owner = owner;
		this.item = item;
	}
	
	/** Loader owner that provides access to the drawable cache and delivery handler. */
	final IconLoadRunnable owner;
	
	/** Request describing the icon resource id and the consumer callback to notify. */
	final LoadRequest item;
}
