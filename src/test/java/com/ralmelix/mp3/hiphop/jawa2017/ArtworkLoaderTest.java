package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArtworkLoaderTest {
    private final List<Drawable> delivered = new ArrayList<>();

    /** Runs main-thread work until n drawables have been delivered. */
    private void awaitDeliveries(int n) throws InterruptedException {
        for (int i = 0; i < 500 && delivered.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, delivered.size());
    }

    @Test
    public void deliversIconFromArrayThenFromCacheAndDropsBadIndexes() throws Exception {
        ArtworkLoader loader = new ArtworkLoader(RuntimeEnvironment.getApplication(), R.array.player_state_icons);
        List<Drawable> dropped = new ArrayList<>();
        loader.load(4, dropped::add);
        loader.load(-1, dropped::add);
        loader.load(1, delivered::add);
        awaitDeliveries(1);
        assertTrue(dropped.isEmpty());
        assertTrue(loader.cache.hasDrawable(1));
        // index 1 is the play icon: a green shape on a 48 px square
        int centre = ((BitmapDrawable) delivered.get(0)).getBitmap().getPixel(20, 24);
        assertEquals(0xff43a047, centre);

        loader.load(1, delivered::add);
        awaitDeliveries(2);
        assertTrue(delivered.get(1) == loader.cache.getDrawable(1));
    }
}
