package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto cache state, keyed by the source URI in FROM_URI. URIs
 * without a cache item are ignored, so downloads not started through startDownload leave the cache
 * untouched.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        String action = intent.getAction();
        if ("com.example.mp3.hiphop.jawa2017.FileDownloader.broadcast.DOWNLOADING".equals( action )) {
            String filename = intent.getStringExtra( "com.example.mp3.hiphop.jawa2017.extra.FROM_URI" );
            // The cache is read without a null check. onDestroy unregisters this receiver before
            // it clears the cache.
            if ( filename != null && filename.length() > 0 && service.cache.hasItem( filename )) {
                String filepath = intent.getStringExtra( "com.example.mp3.hiphop.jawa2017.extra.TO_PATH" );
                // Update cache with new value.
                service.cache.setStatus( filename, CacheStatus.DOWNLOADING );

                // Broadcast downloading
                service.broadcastDownloading(filename, filepath);
            }
        }

        // A plain if rather than else-if. The actions differ, so at most one branch runs.
        if ("com.example.mp3.hiphop.jawa2017.FileDownloader.broadcast.DOWNLOADED".equals( action )) {
            String filename = intent.getStringExtra( "com.example.mp3.hiphop.jawa2017.extra.FROM_URI" );
            if ( filename != null && filename.length() > 0 && service.cache.hasItem( filename ) ) {
                String filepath = intent.getStringExtra( "com.example.mp3.hiphop.jawa2017.extra.TO_PATH" );
                // Update cache with new value; always broadcast downloaded once downloaded.
                service.cache.setCached( filename, true );
                service.cache.setStatus( filename, CacheStatus.DOWNLOADED );

                // Broadcast downloaded message
                boolean bAutoPlay = intent.getBooleanExtra( "com.example.mp3.hiphop.jawa2017.extra.AUTOPLAY", false );
                service.broadcastDownloaded(
                    filename, filepath, bAutoPlay );
            }
        } else if ("com.example.mp3.hiphop.jawa2017.FileDownloader.broadcast.CANCELLED".equals( action )) {
            String filename = intent.getStringExtra( "com.example.mp3.hiphop.jawa2017.extra.FROM_URI" );
            if ( filename != null && filename.length() > 0 && service.cache.hasItem( filename ) ) {
                // Update cache with new value
                service.cache.setStatus( filename, CacheStatus.CANCELLED );
            }
        } else if ("com.example.mp3.hiphop.jawa2017.FileDownloader.broadcast.ERROR".equals( action )) {
            String filename = intent.getStringExtra( "com.example.mp3.hiphop.jawa2017.extra.FROM_URI" );
            if ( filename != null && filename.length() > 0 && service.cache.hasItem( filename ) ) {
                // Update cache with new value
                service.cache.setStatus( filename, CacheStatus.ERROR );
                // Pass on the error message.
                String error = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.ERROR_MESSAGE");
                // A non-empty message goes out through broadcastFileError under EXTRA_FILE.
                // Otherwise a generic error is sent with an empty EXTRA_FILE.
                if (error != null && error.length() > 0) {
                    service.broadcastFileError( error );
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
