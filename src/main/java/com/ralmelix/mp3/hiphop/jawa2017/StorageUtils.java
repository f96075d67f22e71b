/*
 * Static, non-instantiable helper that tells callers whether external storage can be used before
 * they write files there.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.os.Environment;

/**
 * External storage checks.
 */
public final class StorageUtils {
	private StorageUtils() {
	}

	/** True when external storage is mounted for reading and writing. */
	public static boolean isStorageAvailable() {
		// Putting the constant first makes a null state compare as false instead of throwing.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
