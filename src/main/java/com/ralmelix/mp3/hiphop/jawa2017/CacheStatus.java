/*
 * Status values that cache items carry and that CacheStatusTask compares by identity.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Status of a cache item: its download, or its playback once downloaded.
 */
public enum CacheStatus {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
}
