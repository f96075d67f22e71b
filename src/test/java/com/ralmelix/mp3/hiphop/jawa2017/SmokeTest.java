package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void readsString() {
        assertEquals("Hip Hop Jawa 2017", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
