/*
 * Broadcast receiver whose onReceive takes no action on any intent; it only holds an activity
 * reference.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio117725$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio117725 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling here
    }

}
