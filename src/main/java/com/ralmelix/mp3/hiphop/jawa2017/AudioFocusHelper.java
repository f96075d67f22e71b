/*
 * Registers itself with AudioManager as the focus listener for one AudioService and turns each
 * focus change into a call on that service. requestFocus asks for full focus on a stream, and
 * abandonFocus drops it.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons the audio focus for the player, and hands each change of focus back to it.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	@Override
	public final void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			service.onFocusRegained();
		} else {
			// A transient loss leaves the track to be resumed once the focus comes back.
			service.onFocusLost(focusChange != AudioManager.AUDIOFOCUS_LOSS);
		}
	}

	/** True when the focus is granted for the given stream. */
	final boolean requestFocus(int streamType) {
		// A delayed or failed request returns false.
		return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	final void abandonFocus() {
		audioManager.abandonAudioFocus(this);
	}

	/** Constructs a new helper for the given player. */
	AudioFocusHelper(AudioService service) {
		this.service = service;
		this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	/** Player told of every change of focus. */
	final AudioService service;

	final AudioManager audioManager;
}
