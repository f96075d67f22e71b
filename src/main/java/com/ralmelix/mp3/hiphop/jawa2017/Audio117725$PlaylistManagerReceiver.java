/*
 * Applies the playlist manager's results to the activity. LOADED and EXPANDED both take the
 * manager's static current playlist, give it the activity's stored repeat and shuffle modes, hand
 * it to the service and rebuild the list and indicators. LOADED also saves the list and restarts
 * the ticker when the service is paused on it, while EXPANDED hides the refresh spinner.
 * NOT_LOADED starts an expansion from the resource arrays, which ends in EXPANDED or ERROR. ERROR
 * hides the spinner only for an expansion failure.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio117725$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio117725 activity;

    public Audio117725$PlaylistManagerReceiver(Audio117725 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced: true when the service exists and
            // holds no playlist or one matching the old list. The check on audioService is what
            // lets the block below call it without a further null check.
            boolean oldListWasUsed =
                ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) ||
                (activity.audioService.getPlaylist().matches(activity.playlist))));
            // Read before the swap; both getters read the stored preferences, so the loaded list
            // takes the user's current modes rather than whatever it carried.
            RepeatMode currentMode = activity.getRepeatMode();
            PlayOrder currentOrder = activity.getShuffleMode();
            Playlist expandedPlaylist = Audio117725_PlaylistManager.getCurrentPlaylist();

            // With no current playlist from the manager nothing changes and the activity keeps its
            // old list.
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(currentMode);
                activity.playlist.setPlayOrder(currentOrder);

                // Runs before setupList so the service's current track index is carried into the
                // new list before the rows are drawn.
                activity.syncServicePlaylist(activity.playlist);
                activity.setupList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Republishes the list as the manager's current playlist and starts a save; the
                // EXPANDED branch does not call this.
                activity.savePlaylist();

                if (oldListWasUsed) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateProgressUi();

                // Mirrors the Paused broadcast: the ticker restarts when the service is paused on
                // the list just installed.
                if ((activity.audioService != null) && (activity.isPlaylistActive()) &&
                    (activity.audioService.getState() == PlayerState.Paused)) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        }
        else if ("com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved list, so the playlist is rebuilt from the resource arrays;
            // expandPlaylist also shows the refresh spinner.
            activity.expandPlaylist();
        }
        else if ("com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as LOADED, without the save or the ticker restart.
            boolean oldListWasUsed =
                ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) ||
                (activity.audioService.getPlaylist().matches(activity.playlist))));
            RepeatMode currentMode = activity.getRepeatMode();
            PlayOrder currentOrder = activity.getShuffleMode();
            Playlist expandedPlaylist = Audio117725_PlaylistManager.getCurrentPlaylist();

            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(currentMode);
                activity.playlist.setPlayOrder(currentOrder);

                activity.syncServicePlaylist(activity.playlist);
                activity.setupList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (oldListWasUsed) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Hidden even when no playlist came back, so the spinner never outlives an expansion.
            activity.hideRefreshProgress();
        }
        else if ("com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // ignore
        }
        else if ("com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status leaves everything as it is, and an unknown status name is dropped
            // instead of letting valueOf throw.
            String statusString =
                intent.getStringExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.STATUS");

            if (statusString != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(statusString);
                }
                catch (IllegalArgumentException e) {
                    return;
                }

                switch (status) {
                    // Only an expansion failure hides the spinner; every other status is ignored.
                    case ERROR_EXPANDING : {
                        activity.hideRefreshProgress();
                        break;
                    }

                    default : {
                        break;
                    }
                }
            }
        }
    }
}
