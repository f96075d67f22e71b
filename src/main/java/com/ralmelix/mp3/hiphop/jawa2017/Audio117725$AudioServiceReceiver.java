/*
 * Mirrors the audio service's broadcasts into the activity's controls. State changes switch the
 * play and pause buttons, reset or reload the seek bar and time text, and start or stop the
 * progress ticker. Position broadcasts move the seek bar, and now-playing and error broadcasts set
 * the title line. Every broadcast is ignored unless the activity's playlist is the one the service
 * holds. The receiver reads and writes the activity's package-private fields directly, so it
 * depends on onCreate, onStart and onStop having set or cleared them; onStart registers it and
 * onStop unregisters it.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio117725$AudioServiceReceiver extends BroadcastReceiver {

    final Audio117725 activity;

    public Audio117725$AudioServiceReceiver(Audio117725 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked once for all actions, so state, position and title updates about another
        // playlist the service may be playing never touch this screen.
        boolean activePlaylist = activity.isPlaylistActive();

        if (activePlaylist) {
            if ("com.example.mp3.hiphop.jawa2017.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.STATE");

                // A missing extra or an unknown state name is dropped here, because valueOf would
                // throw IllegalArgumentException on either and the adapter redraw below is also
                // skipped.
                if (stateString == null) {
                    return;
                }

                PlayerState state;
                try {
                    state = PlayerState.valueOf(stateString);
                }
                catch (IllegalArgumentException e) {
                    return;
                }

                switch (state) {
                    // A new track is loading, so the title comes from the service, the pause
                    // button is shown, and the seek bar and current time go back to zero.
                    case Preparing : {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);

                        // Stopping the ticker and forcing the time view visible is repeated for
                        // Playing and Stopped, so only the Paused state leaves the ticker running.
                        if ((activity.progressTicker != null) && (activity.currentTimeView != null)) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    }

                    case Playing : {
                            // Reloads the seek bar's maximum, position and times from the service;
                            // updateProgressUi also schedules the one-second progress runnable
                            // while the service reports playing.
                            activity.updateProgressUi();
                            activity.updatePlayPauseButtons(true);

                            if ((activity.progressTicker != null) && (activity.currentTimeView != null)) {
                                    activity.progressTicker.stop();
                                    activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        break;
                    }

                    case Paused : {
                        // false shows the play button, and the ticker runs only while paused until
                        // another state stops it.
                        activity.updatePlayPauseButtons(false);

                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                        break;
                    }

                    case Stopped : {

                        // onStop sets seekBar to null, so the bar is looked up again before it is
                        // reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);

                        if ((activity.progressTicker != null) && (activity.currentTimeView != null)) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared unless it already shows the no_track text: a
                        // statusText of "Song" becomes "", while the default no_track text stays.
                        if ((activity.statusText != null) && (activity.statusText.equals(activity.getString(R.string.no_track)) == false)) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }

                    default : {
                        break;
                    }
                }

                // Redrawn after every recognised state so the list rows reflect the new player
                // state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.example.mp3.hiphop.jawa2017.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are skipped while no seek bar is cached; a missing extra counts
                // as position 0.
                if (activity.seekBar != null) {
                    int seekPos = intent.getIntExtra("com.example.mp3.hiphop.jawa2017.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    activity.setCurrentTimeText(DurationFormatter.format(seekPos));
                }
            }
            else if ("com.example.mp3.hiphop.jawa2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.NOW_PLAYING_TEXT");

                // A null or empty text falls back to the no_track string, which the Stopped case
                // and the check below treat as the default title.
                if ((text == null) || (text.length() == 0)) {
                    text = activity.getString(R.string.no_track);
                }
                // suppress updates if the service is stopped and the
                // current status isn't the default one
                else if ((activity.audioService != null) &&
                    (activity.audioService.getState() == PlayerState.Stopped) &&
                    (activity.statusText != null) &&
                    (activity.statusText.equals(activity.getString(R.string.no_track)) == false)) {
                    text = "";
                }
                activity.setTrackTitle(text);
            }
            else if (!"com.example.mp3.hiphop.jawa2017.broadcast.TRACK_CHANGED".equals(action)
                    && "com.example.mp3.hiphop.jawa2017.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; TRACK_CHANGED matches no branch and changes
                // nothing. A null message leaves the title as it was.
                String msg = intent.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.ERROR_MESSAGE");

                if (msg != null) {
                    activity.setTrackTitle(msg);
                }
            }
        }

    }

}
