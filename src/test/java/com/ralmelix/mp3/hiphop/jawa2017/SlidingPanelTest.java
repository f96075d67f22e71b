/*
 * Checks that SlidingPanel takes its animation duration from the animationDuration attribute, 300
 * when the attribute is absent, and that its SavedState reads the panel state back from a parcel
 * after the view's own state.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Parcel;
import android.view.AbsSavedState;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest {
    @Test
    public void readsDurationAttributeAndRestoresSavedState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingPanel panel = new SlidingPanel(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.animationDuration, "500").build());
        // The duration lives in a private field, so the test reads it by reflection.
        assertEquals(500, (int) ReflectionHelpers.getField(panel, "mAnimationDuration"));
        panel = new SlidingPanel(activity, Robolectric.buildAttributeSet().build());
        assertEquals(300, (int) ReflectionHelpers.getField(panel, "mAnimationDuration"));

        Parcel parcel = Parcel.obtain();
        // laid out as writeToParcel lays it: the view's state, then the panel's
        new View.BaseSavedState(AbsSavedState.EMPTY_STATE).writeToParcel(parcel, 0);
        parcel.writeInt(1);
        // Rewinding to 0 makes the creator read the parcel from the start, as it would after a
        // real round trip.
        parcel.setDataPosition(0);
        assertEquals(1, SlidingPanel.SavedState.CREATOR.createFromParcel(parcel).panelState);
    }
}
