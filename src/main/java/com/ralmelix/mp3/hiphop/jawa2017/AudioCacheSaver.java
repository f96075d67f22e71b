/*
 * Runs on the IntentService worker thread. It serializes the items map itself, which
 * AudioCacheLoader reads back as a Map. In either case it sends a result broadcast carrying the
 * file name.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the items of the AudioCacheMap in EXTRA_AUDIO_CACHE to the file named by EXTRA_FILENAME in the app's
 * files dir and broadcasts SAVED, or ERROR when it cannot be written.
 */
public class AudioCacheSaver extends IntentService {
	private static final String BROADCAST = "com.example.mp3.hiphop.jawa2017.AudioCacheSaver.broadcast.";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		Intent result = new Intent(BROADCAST + "SAVED");
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(AudioCacheService.EXTRA_FILENAME, filename);

		// MODE_PRIVATE replaces any earlier file; only IOException is caught, and such a failure
		// turns the result into ERROR.
		try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(filename, MODE_PRIVATE))) {
			AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
			out.writeObject(cache.items);
		} catch (IOException e) {
			result.setAction(BROADCAST + "ERROR");
		}
		sendBroadcast(result);
	}
}
