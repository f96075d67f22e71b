/*
 * Checks that SetRingtoneService copies an asset track into the media store as a ringtone and
 * makes it the default, and that a missing asset fails without changing anything. onHandleIntent
 * is called directly on the test thread, so each request has finished and broadcast its result
 * before the asserts run.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private static final String P = "com.example.mp3.hiphop.jawa2017.SetRingtoneService.";

	private static Intent request(String file) {
		// Extras are keyed by the service's name prefix; the item is an ASSET track, so its file
		// name refers to one of the app's assets.
		return new Intent().putExtra(P + "AUDIO_ITEM", new AudioItem(file, "Track 1", "", TrackType.ASSET))
				.putExtra(P + "AUDIO_FOLDER", "Audio117723")
				.putExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
	}

	@Test
	public void anAssetBecomesTheDefaultRingtone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver resolver = app.getContentResolver();
		SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class).create().get();
		service.onHandleIntent(request("track1.mp3"));

		// The shadow keeps every broadcast in order, so index 0 is the first request's outcome and
		// index 1 the second's.
		assertEquals(P + "RINGTONE_SET", shadowOf(app).getBroadcastIntents().get(0).getAction());
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		try (InputStream in = resolver.openInputStream(ringtone)) {
			// The default ringtone URI resolves to content of 1152 bytes, the length this test
			// expects of the copied track1.mp3.
			assertEquals(1152, in.readAllBytes().length);
		}
		try (Cursor row = resolver.query(ringtone, new String[] { MediaStore.MediaColumns.RELATIVE_PATH,
				MediaStore.Audio.AudioColumns.IS_RINGTONE }, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals("Ringtones/", row.getString(0));
			assertEquals(1, row.getInt(1));
		}

		// an asset that is not there ends with ERROR, adds no entry and leaves the default as it was
		service.onHandleIntent(request("missing.mp3"));
		assertEquals(P + "ERROR", shadowOf(app).getBroadcastIntents().get(1).getAction());
		assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		try (Cursor rows = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals(1, rows.getCount());
		}
	}
}
