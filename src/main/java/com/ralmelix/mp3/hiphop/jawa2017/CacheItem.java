/*
 * Plain serializable holder with package-private fields, so classes of this package set them
 * directly, while outside code reads only the flag and the status.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import java.io.Serializable;

/**
 * One entry of an AudioCache: whether its file is cached, its status, the file's path and its
 * progress.
 */
public class CacheItem implements Serializable {
	private static final long serialVersionUID = 1L;

	boolean cached;
	CacheStatus status = CacheStatus.NONE;
	String filePath = "";
	int progress;

	/** A new item that is not cached and has no status. */
	public static CacheItem empty() {
		return new CacheItem();
	}

	public boolean isCached() {
		return cached;
	}

	public CacheStatus getStatus() {
		return status;
	}
}
