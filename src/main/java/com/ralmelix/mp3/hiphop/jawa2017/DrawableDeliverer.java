package com.ralmelix.mp3.hiphop.jawa2017;

import android.graphics.drawable.Drawable;

/**
 * Runnable that delivers a loaded drawable to the initiating callback on the
 * UI thread once the background work has produced it.
 */
final class DrawableDeliverer implements Runnable {
	@Override
	public final void run() {
		// Runs on the loader's handler. A request without a callback is skipped here, but its
		// drawable stays in the loader's cache.
		if (item.callback != null)
			item.callback.onDrawableLoaded(drawable);
	}
	
	/** Constructs a new instance bound to its owner, request and loaded drawable. */
	DrawableDeliverer(IconLoadRunnable owner, LoadRequest item, Drawable drawable) {
		this.owner = owner;
		this.item = item;
		this.drawable = drawable;
	}
	
	/** Loader runnable that posted this runnable. */
	final IconLoadRunnable owner;
	
	/** Original request carrying the resource id and its consumer callback. */
	final LoadRequest item;
	
	/** Drawable produced by the loader to deliver back to the consumer. */
	final Drawable drawable;
}
