/*
 * Runs File.delete on the first path in the background, then hands the boolean to its listener in
 * onPostExecute, so the listener's service calls happen on the main thread.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and tells the listener whether it went.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	@Override
	protected final Boolean doInBackground(String... paths) {
		// Only paths[0] is used; File.delete returns false rather than throwing when nothing is
		// deleted.
		return new File(paths[0]).delete();
	}

	@Override
	protected final void onPostExecute(Boolean deleted) {
		listener.onDeleted(deleted);
	}

	/** Constructs a new instance reporting to the provided listener. */
	DeleteFileTask(CachedFileDeleteListener listener) {
		this.listener = listener;
	}

	/** Listener told of the outcome. */
	final CachedFileDeleteListener listener;
}
