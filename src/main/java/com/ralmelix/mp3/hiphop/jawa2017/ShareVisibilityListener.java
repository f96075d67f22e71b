/*
 * Callback through which a ShareActionProvider reports each chosen share target to its owner.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Intent;

/** Told of the share target chosen in a ShareActionProvider; true takes the choice over. */
interface ShareVisibilityListener {
    boolean onShareTargetSelected(ShareActionProvider source, Intent intent);
}
