/*
 * Reads the tags off the UI thread: doInBackground fetches and converts them, and onPostExecute
 * then hands the result to the listener on the UI thread, unless cancellation has already cleared
 * the listener. Several genre tags arrive as one comma-separated string.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;

/**
 * AsyncTask that reads the ID3 tags of a remote audio file through a
 * {@link TrackDetailsProvider} and delivers them as a {@link TrackMetadata} to
 * a {@link MetadataListener}, the empty metadata when the file cannot be read.
 */
final class StreamInfoTask extends AsyncTask<String, Void, TrackMetadata> implements TrackInfoTask {
	/** Reads the tags of the file whose URI comes first. */
	@Override
	protected TrackMetadata doInBackground(String... uris) {
		try {
			// Only the first URI is read and any further arguments are ignored; an empty argument
			// array throws ArrayIndexOutOfBoundsException here.
			TrackDetails details = new TrackDetailsProvider().read(uris[0]);
			// Genres are joined with ", ", so the tags "Rap" and "Soul" become "Rap, Soul".
			return new TrackMetadataBuilder()
				.setTitle(details.title)
				.setArtist(details.artist)
				.setAlbum(details.album)
				.setYear(details.year)
				.setGenre(TextUtils.join(", ", details.genres))
				.build();
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException is caught. It yields the shared empty metadata rather than null,
			// so the listener is still told and receives null tags.
			return TrackMetadata.empty();
		}
	}

	/** Clears the listener reference so it is not retained after cancellation. */
	@Override
	protected void onCancelled() {
		// AsyncTask calls onCancelled instead of onPostExecute once the task is cancelled, and the
		// null check in onPostExecute covers the listener either way.
		listener = null;
	}

	/** Delivers the metadata to the listener. */
	@Override
	protected void onPostExecute(TrackMetadata metadata) {
		// A null listener simply drops the result.
		if (listener != null) {
			listener.onMetadataLoaded(metadata);
		}
	}

	/** Listener that receives the metadata once background work finishes. */
	private MetadataListener listener;

	/** Constructs a new instance that reports its results through the provided listener. */
	StreamInfoTask(MetadataListener listener) {
		this.listener = listener;
	}
}
