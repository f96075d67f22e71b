/*
 * Soundboard variant of AudioService: it supplies its own action strings, notification id 2 and
 * service type 1, and leaves the track and soundboard hooks empty. onStartCommand routes each
 * incoming intent by its action to the base class's playback methods. onPrepared starts the player
 * once media is ready, and binding hands out a LocalBinder wrapping this service.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService{
    @Override
    final int getNotificationId() {
        return NOTIFICATION_ID;
    }

    private static final int NOTIFICATION_ID = 2;

    @Override
    public final String getPlayAction() {
        return "com.example.mp3.hiphop.jawa2017.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.example.mp3.hiphop.jawa2017.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.example.mp3.hiphop.jawa2017.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.example.mp3.hiphop.jawa2017.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.example.mp3.hiphop.jawa2017.soundboard.action.REWIND";
    }

    @Override
    final int getServiceType() {
        return 1;
    }

    @Override
    protected final void onTrackChanged(final String trackKey) {}

    @Override
    protected final void onTrackProgress(final String trackKey, final long progress) {}

    @Override
    protected final void onSoundboardStart() {}

    @Override
    protected final void onSoundboardPause() {}

    @Override
    protected final void onSoundboardStop() {}

    @Override
    protected final void onSoundboardRelease() {}

    @Override
    final void onAudioFocusGained() {
        // Focus is requested again only when not already focused and a helper exists; the state
        // becomes Focused only if that request succeeds.
        if (focusState != FocusState.Focused && this.audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
            focusState = FocusState.Focused;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no work; START_NOT_STICKY tells the system not to recreate the
        // service after it is killed.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        final String action = intent.getAction();
        // Calling equals on the constant keeps a null action from throwing; an action matching
        // none of the branches is ignored.
        if (getPlayAction().equals(action)) {
            playFromIntent(intent);
        } else if (getPauseAction().equals(action)) {
            pause(true);
        } else if (getSkipAction().equals(action)) {
            skip();
        } else if (getStopAction().equals(action)) {
            stopPlayback();
        } else if (getRewindAction().equals(action)) {
            rewind();
        } else if ("com.example.mp3.hiphop.jawa2017.soundboard.action.URL".equals(action)) {
            playUrl(intent);
        } else if ("com.example.mp3.hiphop.jawa2017.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
            pauseIfPlaying();
        }
        else if ("com.example.mp3.hiphop.jawa2017.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
            playIfPaused(intent);
        }
        return START_NOT_STICKY;
    }
    @Override
    public void onPrepared(MediaPlayer player) {
        // State is set to Playing before the player starts; with title "Intro" the notification
        // reads "Intro (" plus the playing string and ")".
        setPlayerState(PlayerState.Playing);
        setNotificationText(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayer();
    }
    @Override
    public IBinder onBind(Intent arg0) {
        return new LocalBinder<SoundboardService>(this);
    }

    @Override
    final void playFromIntent(Intent intent) {
        // Restart the current sound from the beginning when it is already playing
        if (playerState == PlayerState.Playing && this.playback != null && playback.supports(PlaybackAction.SEEK_TO)) {
            playback.seekTo(0);
        }
        // After any seek, the base class handles the intent as for any other play request.
        super.playFromIntent(intent);
    }
}
