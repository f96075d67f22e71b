/*
 * Runs on the IntentService worker thread, one intent at a time. The result broadcast always
 * carries the file name and an AudioCacheMap, so a receiver can tell which cache the result is
 * for.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.IntentService;
import android.content.Intent;

import java.io.ObjectInputStream;
import java.util.Map;

/**
 * Reads the items of the cache file named by EXTRA_FILENAME from the app's files dir and
 * broadcasts LOADED with an AudioCacheMap of them in EXTRA_AUDIO_CACHE, or ERROR when the file
 * cannot be read.
 */
public class AudioCacheLoader extends IntentService {
	private static final String BROADCAST = "com.example.mp3.hiphop.jawa2017.AudioCacheLoader.broadcast.";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		// Starts as LOADED and is switched to ERROR only when reading fails; the action is the
		// only part of the result that changes.
		Intent result = new Intent(BROADCAST + "LOADED");
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(AudioCacheService.EXTRA_FILENAME, filename);

		// Without a file (nothing saved yet) the cache is empty, and the next save writes the file.
		AudioCacheMap cache = new AudioCacheMap();
		if (getFileStreamPath(filename).exists()) {
			try (ObjectInputStream in = new ObjectInputStream(openFileInput(filename))) {
				// The file holds the serialized map that AudioCacheSaver writes; if reading
				// throws, nothing has been added, so an ERROR result carries an empty cache.
				cache.items.putAll((Map<String, CacheItem>) in.readObject());
			} catch (Exception e) {
				result.setAction(BROADCAST + "ERROR");
			}
		}
		result.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, cache);
		sendBroadcast(result);
	}
}
