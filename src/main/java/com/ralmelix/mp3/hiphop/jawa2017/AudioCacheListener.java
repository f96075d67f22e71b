/*
 * Single-method callback registered through AudioCache.setListener.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Told by an AudioCache when the status of an item changes.
 */
public interface AudioCacheListener {
	void onStatusChanged(String src, CacheStatus status);
}
