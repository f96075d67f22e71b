/*
 * One-method interface, so callers such as AudioListAdapter can pass a lambda.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.graphics.drawable.Drawable;

/** Receives a drawable that ArtworkLoader loaded, on the main thread. */
interface ArtworkCallback {
	void onDrawableLoaded(Drawable drawable);
}
