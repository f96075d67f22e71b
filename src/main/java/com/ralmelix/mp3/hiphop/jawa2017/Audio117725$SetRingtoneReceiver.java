/*
 * Receives the ringtone service's success and error broadcasts for the activity; it tells the two
 * actions apart but takes no further step on either.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio117725$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio117725 activity;

    public Audio117725$SetRingtoneReceiver(Audio117725 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // neither result needs any handling here
        if ("com.example.mp3.hiphop.jawa2017.SetRingtoneService.RINGTONE_SET".equals(action)) {

        }
        else if ("com.example.mp3.hiphop.jawa2017.SetRingtoneService.ERROR".equals(action)) {

        }
    }

}
