/*
 * An IntentService handles each intent on its worker thread, one at a time. Each run inserts the
 * MediaStore entry, copies the audio into it, sets the default and broadcasts, and only a full run
 * sends RINGTONE_SET. An IOException or RuntimeException after the insert deletes the new entry
 * before ERROR is sent.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification sound or alarm: adds a file in the public
 * folder of that kind to the MediaStore as that kind of sound, copies the track's audio (an asset
 * of the playlist's folder, or the remote file) into it, sets it as the default for RINGTONE_TYPE,
 * and broadcasts RINGTONE_SET, or ERROR when a step fails.
 */
public class SetRingtoneService extends IntentService {
	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final AudioItem item = intent.getParcelableExtra("com.example.mp3.hiphop.jawa2017.SetRingtoneService.AUDIO_ITEM");
		final String folder = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.SetRingtoneService.AUDIO_FOLDER");
		// When the extra is missing, the track becomes the phone ringtone.
		final int type = intent.getIntExtra("com.example.mp3.hiphop.jawa2017.SetRingtoneService.RINGTONE_TYPE",
				RingtoneManager.TYPE_RINGTONE);
		// The result starts as ERROR, so an insert that returns null also ends in ERROR without
		// any exception.
		String result = "com.example.mp3.hiphop.jawa2017.SetRingtoneService.ERROR";
		Uri uri = null;
		try {
			uri = addToMediaStore(item, type);
			if (uri != null) {
				copyAudio(item, folder, uri);
				// A failure here, after the copy, still deletes the entry, because
				// RuntimeExceptions are caught as well.
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				result = "com.example.mp3.hiphop.jawa2017.SetRingtoneService.RINGTONE_SET";
			}
		} catch (IOException | RuntimeException e) {
			// the half-made entry goes, and the ERROR broadcast tells the screen
			if (uri != null) {
				getContentResolver().delete(uri, null, null);
			}
		}
		sendBroadcast(new Intent(result));
	}

	/**
	 * Adds an entry for the item's file in the public Ringtones, Notifications or Alarms folder to
	 * the MediaStore, as a sound of that kind.
	 */
	private Uri addToMediaStore(AudioItem item, int type) {
		// Notifications go to the Notifications folder, alarms to Alarms, and any other type value
		// to Ringtones.
		final String directory = (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
				: (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
		// The file name is the last segment of the item's URI; "beats/track.mp3" gives
		// "track.mp3".
		final String name = Uri.parse(item.getUri()).getLastPathSegment();
		final ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// From Android Q on, the entry is placed by a relative folder path; older releases need
		// the absolute file path in DATA, with the folder made first if missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/");
		} else {
			final File folder = Environment.getExternalStoragePublicDirectory(directory);
			folder.mkdirs();
			values.put(MediaStore.MediaColumns.DATA, new File(folder, name).getAbsolutePath());
		}
		// For the three known types exactly one kind flag is true, and IS_MUSIC is false so the
		// sound stays out of music lists.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		return getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** Copies the item's audio, an asset of the folder or the remote file, into the entry's file. */
	private void copyAudio(AudioItem item, String folder, Uri uri) throws IOException {
		// An asset is opened under the folder from the intent; folder "hiphop" and URI "a.mp3"
		// open "hiphop/a.mp3". Any other item is read straight from its URL.
		try (InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
				: new URL(item.getUri()).openStream();
				OutputStream out = getContentResolver().openOutputStream(uri)) {
			final byte[] buffer = new byte[8192];
			int count;
			// Both streams are closed by the try block even when a read or write throws, and the
			// exception then reaches onHandleIntent.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		}
	}
}
