package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private static final String P = "com.example.mp3.hiphop.jawa2017.SetRingtoneService.";

	private static Intent request(String file) {
		return new Intent().putExtra(P + "AUDIO_ITEM", new AudioItem(file, "Track 1", "", TrackType.ASSET))
				.putExtra(P + "AUDIO_FOLDER", "Audio117723")
				.putExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
	}

	@Test
	public void anAssetBecomesTheDefaultRingtone() {
		Application app = RuntimeEnvironment.getApplication();
		SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class).create().get();
		service.onHandleIntent(request("track1.mp3"));

		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "track1.mp3");
		assertEquals(1152, copy.length());
		ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
		assertEquals(copy.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(insert.getContentValues().getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		assertTrue(ringtone.toString().startsWith(insert.getUri() + "/"));
		assertEquals(P + "RINGTONE_SET", shadowOf(app).getBroadcastIntents().get(0).getAction());

		// an asset that is not there ends with ERROR and leaves the default as it was
		service.onHandleIntent(request("missing.mp3"));
		assertEquals(P + "ERROR", shadowOf(app).getBroadcastIntents().get(1).getAction());
		assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}
}
