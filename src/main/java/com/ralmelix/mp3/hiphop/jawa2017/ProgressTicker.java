/*
 * Drives a repeating task on the main thread through a Handler: each run executes the task and
 * schedules itself again 500 ms later, while start() and stop() clear any pending tick first.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its task on the UI thread every half second from start() until stop(). The playlist
 * screens blink the elapsed time with it while playback is paused.
 */
final class ProgressTicker implements Runnable {
	@Override
	public final void run() {
		task.run();
		// The repost comes after the task, so a task that throws ends the ticking.
		handler.postDelayed(this, 500L);
	}

	/** Starts the ticks; a running ticker is not started twice. */
	final void start() {
		// Removing first leaves at most one pending tick, so calling start twice does not double
		// the rate; the first tick comes 500 ms later, not at once.
		handler.removeCallbacks(this);
		handler.postDelayed(this, 500L);
	}

	/** Stops the ticks. */
	final void stop() {
		handler.removeCallbacks(this);
	}

	/** Constructs a new instance that runs the given task. */
	ProgressTicker(Runnable task) {
		this.task = task;
	}

	/** Task run on every tick. */
	final Runnable task;

	private final Handler handler = new Handler(Looper.getMainLooper());
}
