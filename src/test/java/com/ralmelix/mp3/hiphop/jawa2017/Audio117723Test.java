package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Audio117723Test {
	private ServiceHost host;
	private AudioService player;
	private ActivityController<Audio117723> controller;
	private Audio117723 screen;

	@Before
	public void setUp() {
		host = new ServiceHost();
		player = host.wireScreens();
		controller = Robolectric.buildActivity(Audio117723.class).setup();
		screen = controller.get();
		host.runUntil(() -> screen.audioService != null && screen.audioCacheService != null);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private boolean shows(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void opensWithItsThreeTracks() {
		ListView list = screen.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Track 2", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
	}

	@Test
	public void rowTapPlaysThatTrack() {
		ListView list = screen.getListView();
		list.performItemClick(list.getChildAt(1), 1, 1);
		host.runUntil(() -> player.isPlaying());
		assertEquals(1, player.getPlaylist().getCurrentIndex());
		assertTrue(shows(R.id.pause));
		assertEquals("Track 2", text(R.id.track_title));
	}
}
