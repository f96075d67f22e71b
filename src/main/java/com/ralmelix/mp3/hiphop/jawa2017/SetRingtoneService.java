package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification sound or alarm: copies its audio (an asset of
 * the playlist's folder, or the remote file) into the public folder of that kind, adds the copy
 * to the MediaStore as that kind of sound, sets it as the default for RINGTONE_TYPE, and
 * broadcasts RINGTONE_SET, or ERROR when a step fails.
 */
public class SetRingtoneService extends IntentService {
	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final AudioItem item = intent.getParcelableExtra("com.example.mp3.hiphop.jawa2017.SetRingtoneService.AUDIO_ITEM");
		final String folder = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.SetRingtoneService.AUDIO_FOLDER");
		final int type = intent.getIntExtra("com.example.mp3.hiphop.jawa2017.SetRingtoneService.RINGTONE_TYPE",
				RingtoneManager.TYPE_RINGTONE);
		String result = "com.example.mp3.hiphop.jawa2017.SetRingtoneService.ERROR";
		try {
			final Uri uri = addToMediaStore(copyAudio(item, folder, type), item, type);
			if (uri != null) {
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				result = "com.example.mp3.hiphop.jawa2017.SetRingtoneService.RINGTONE_SET";
			}
		} catch (IOException | SecurityException e) {
			// the ERROR broadcast tells the screen
		}
		sendBroadcast(new Intent(result));
	}

	/** Copies the item's audio into the public Ringtones, Notifications or Alarms folder. */
	private File copyAudio(AudioItem item, String folder, int type) throws IOException {
		final File directory = Environment.getExternalStoragePublicDirectory(
				(type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
						: (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS
								: Environment.DIRECTORY_RINGTONES);
		directory.mkdirs();
		final File file = new File(directory, Uri.parse(item.getUri()).getLastPathSegment());
		try (InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
				: new URL(item.getUri()).openStream();
				OutputStream out = new FileOutputStream(file)) {
			final byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		}
		return file;
	}

	/** Adds the file to the MediaStore as a sound of the given type, in place of an older entry. */
	private Uri addToMediaStore(File file, AudioItem item, int type) {
		final String path = file.getAbsolutePath();
		final ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		final Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
		getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
		return getContentResolver().insert(table, values);
	}
}
