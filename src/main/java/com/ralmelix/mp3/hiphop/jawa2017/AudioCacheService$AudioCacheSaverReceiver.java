package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results that match savingFileName. Saved, cancelled and error outcomes
 * all clear the save state and then start any pending load, so a switchCache still proceeds when
 * its save fails.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.example.mp3.hiphop.jawa2017.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName)) {
                // Broadcast saving was successful.
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFileName = "";

                // Trigger a load operation if loader pending.
                if (service.pendingLoadName != null && service.pendingLoadName.length() > 0) {
                    // savingFileName is already cleared here. pendingLoadName is cleared
                    // afterwards even if startLoad skips a file that is already loading.
                    service.startLoad( service.pendingLoadName );
                    service.pendingLoadName = "";
                }
            }
        } else if ("com.example.mp3.hiphop.jawa2017.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFileName = "";

                // Trigger a load operation if loader pending.
                if (service.pendingLoadName != null && service.pendingLoadName.length() > 0) {
                    service.startLoad( service.pendingLoadName );
                    service.pendingLoadName = "";
                }
            }
        } else if ("com.example.mp3.hiphop.jawa2017.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName)) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";

                // Trigger a load operation if loader pending.
                if (service.pendingLoadName != null && service.pendingLoadName.length() > 0) {
                    service.startLoad( service.pendingLoadName );
                    service.pendingLoadName = "";
                }
            }
        }
    }
}
