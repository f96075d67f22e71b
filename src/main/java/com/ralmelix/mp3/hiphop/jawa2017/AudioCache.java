/*
 * Interface over cached audio entries keyed by source URI: getters read one item, setters write
 * one field, and updateProgress writes the progress and then the status.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Cache of downloaded audio, keyed by the source URI. Each item holds a cached flag, a status,
 * the path of its file and a progress value. Setters add the item when it is missing.
 */
public interface AudioCache {
	CacheItem getItem(String src);

	boolean hasItem(String src);

	boolean isCached(String src);

	CacheStatus getStatus(String src);

	String getFilePath(String src);

	/** The location to play src from: its file when cached, else src itself. */
	String getUri(String src);

	/** A path in the cache folder for the file of src. */
	String createFilePath(String src);

	String getCacheFolder();

	/** Listener told of each status change. */
	void setListener(AudioCacheListener listener);

	void setCached(String src, boolean cached);

	/**
	 * The listener set through setListener is told of the change.
	 */
	void setStatus(String src, CacheStatus status);

	void setProgress(String src, int progress);

	void setFilePath(String src, String filepath);

	void updateProgress(String src, int progress, CacheStatus status);
}
