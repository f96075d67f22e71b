package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader results. Only broadcasts whose file name equals loadingFileName are
 * acted on, so results of a replaced load are dropped.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.example.mp3.hiphop.jawa2017.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.FILENAME");

            if (filename != null && filename.equals(service.loadingFileName)) {
                // The loaded file becomes the target of later saves and of switchCache
                // comparisons.
                service.defaultFileName = filename;

                // Get cache out of extra.
                service.cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);

                // Clear pending load name if loaded.
                if (filename.equals(service.pendingLoadName)) {
                    service.pendingLoadName = "";
                }

                // The loaded cache gets a LoaderCacheListener, not the ServiceCacheListener set in
                // onCreate.
                service.cache.setListener(new LoaderCacheListener(this));

                // Broadcast receipt of loaded cache
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.example.mp3.hiphop.jawa2017.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.FILENAME");

            if (filename != null && filename.equals(service.loadingFileName)) {
                // Broadcast cancellation.
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.example.mp3.hiphop.jawa2017.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.FILENAME");

            if (filename != null && filename.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
