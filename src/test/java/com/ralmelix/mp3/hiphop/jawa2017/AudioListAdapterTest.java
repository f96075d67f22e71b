/*
 * Checks under Robolectric that the list adapter binds a playlist's titles and descriptions into
 * row views and puts a player-state icon only on the current row. It also checks that the artwork
 * loader delivers icons asynchronously and answers repeat requests from its cache. Both tests wait
 * for background loads with idleUntil, which alternately sleeps and drains the main looper so that
 * callbacks posted to the main thread get to run. colourAt tells the play and pause icons apart by
 * sampling a pixel rather than by comparing drawable objects.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioListAdapterTest {
    /**
     * Expected ARGB pixel values of the two icons; the play check samples x=20 and the pause check
     * samples x=14, both on row 24.
     */
    private static final int PLAY_GREEN = 0xff43a047, PAUSE_AMBER = 0xffffb300;
    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity as the
     * context for the builder, adapter and loader.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Runs main-thread work until the background loads have delivered what is awaited. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep each, so it gives up after about five
        // seconds; the sleep gives the background load time to finish, and idle() then runs
        // whatever it posted to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the deadline ran out, instead of letting it go on with a missing
        // icon.
        assertTrue(done.getAsBoolean());
    }

    /** The colour at (x, 24) of an icon: the play icon is a green triangle, pause two amber bars. */
    private static int colourAt(Drawable icon, int x) {
        // The cast requires a BitmapDrawable; any other drawable type throws ClassCastException
        // here.
        return ((BitmapDrawable) icon).getBitmap().getPixel(x, 24);
    }

    @Test
    public void rowsShowTracksAndTheCurrentRowThePlayerState() throws Exception {
        Playlist playlist = new PlaylistBuilder(activity).setPath("Audio117723/playlist")
                .setTrackResources(activity, R.array.Audio117723_track_files, R.array.Audio117723_track_titles,
                        R.array.Audio117723_track_descriptions, R.array.Audio117723_track_types)
                .build();
        // Makes index 1 the current row and marks it playing, so only that row should get an icon.
        playlist.setCurrentIndex(1);
        playlist.setPlayerState(PlayerState.Playing);
        AudioListAdapter adapter = new AudioListAdapter(activity, playlist, R.layout.audio_list_row_audio117725);
        ListView parent = new ListView(activity);
        assertEquals(3, adapter.getCount());
        // getItem must hand back the playlist's own object, which assertSame checks by identity.
        assertSame(playlist.getItem(2), adapter.getItem(2));

        View other = adapter.getView(0, null, parent);
        View current = adapter.getView(1, null, parent);
        assertEquals("Track 2", ((TextView) current.findViewById(R.id.row_title)).getText().toString());
        assertEquals("Track 2 of the playlist",
                ((TextView) current.findViewById(R.id.row_description)).getText().toString());
        ImageView icon = current.findViewById(R.id.row_icon);
        // The icon arrives through the loader's callback on the main thread, so the row's drawable
        // stays null until the looper has been idled.
        idleUntil(() -> icon.getDrawable() != null);
        assertEquals(PLAY_GREEN, colourAt(icon.getDrawable(), 20));
        // Row 0 is not current, so it gets no drawable at all.
        assertNull(((ImageView) other.findViewById(R.id.row_icon)).getDrawable());

        playlist.setPlayerState(PlayerState.Paused);
        // Passing the existing row as convertView reuses it, so the same ImageView captured above
        // must now show the pause icon.
        adapter.getView(1, current, parent);
        idleUntil(() -> icon.getDrawable() != null);
        assertEquals(PAUSE_AMBER, colourAt(icon.getDrawable(), 14));

        // Swapping in an empty playlist must leave the adapter with no rows.
        adapter.setPlaylist(new Playlist("p", "p", null, null, new ArrayList<AudioItem>()));
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void loaderDeliversIconsAndDropsBadIndexes() throws Exception {
        // Icons come from the player_state_icons array resource, and the colour check below shows
        // that index 1 is the play icon.
        ArtworkLoader loader = new ArtworkLoader(activity, R.array.player_state_icons);
        List<Drawable> delivered = new ArrayList<>(), dropped = new ArrayList<>();
        // Indexes 4 and -1 are outside the array, so these callbacks must never fire.
        loader.load(4, dropped::add);
        loader.load(-1, dropped::add);
        loader.load(1, delivered::add);
        // Waiting for the valid load also gives the two bad requests time to have delivered, had
        // they been going to.
        idleUntil(() -> delivered.size() == 1);
        assertTrue(dropped.isEmpty());
        assertEquals(PLAY_GREEN, colourAt(delivered.get(0), 20));

        // again from the cache
        loader.load(1, delivered::add);
        idleUntil(() -> delivered.size() == 2);
        // assertSame shows that the second load returned the cached Drawable object and did not
        // decode a new one.
        assertSame(delivered.get(0), delivered.get(1));
    }
}
