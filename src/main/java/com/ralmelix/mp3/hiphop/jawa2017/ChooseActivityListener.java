/*
 * A single-method callback that receives the chooser model itself along with the chosen intent.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Intent;

/** Told of the activity chosen from an ActivityChooserModel; true takes the choice over. */
interface ChooseActivityListener {
    boolean onChooseActivity(ActivityChooserModel host, Intent intent);
}
