package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * AsyncTask that reads an audio file's embedded metadata (title, artist,
 * album, year, duration and genre) off the UI thread using
 * {@link MediaMetadataRetriever} and delivers the result to a
 * {@link MetadataListener}.
 */
public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements TrackInfoTask {
	/**
     * Inspects the supplied {@link AssetFileDescriptor} using a
     * {@link MediaMetadataRetriever}, assembling a {@link TrackMetadata}
     * snapshot containing the most frequently requested tags. When no file is
     * provided or extraction fails, an empty metadata instance is returned instead.
     */
	private static TrackMetadata parseMetadata(AssetFileDescriptor... fds) {
		// Only the first descriptor is read. An empty array throws ArrayIndexOutOfBoundsException.
		// A null first entry returns empty metadata.
		var retriever = new MediaMetadataRetriever();
		if (fds[0] != null) {
			try {
				var fd = fds[0];
				// Offset and length limit reading to the descriptor's slice, which matters when it
				// points into a larger file such as a packed asset.
				retriever.setDataSource(fd.getFileDescriptor(),
										fd.getStartOffset(),
										fd.getLength());
				TrackMetadataBuilder builder = new TrackMetadataBuilder()
					.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
							  ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
							  : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
				return builder.build();
			} catch (IllegalArgumentException e) {
				// Unsupported or corrupt source; fall back to empty metadata.
				e.printStackTrace();
			} catch (RuntimeException e) {
				// Any other runtime failure is also logged and falls through to empty metadata.
				e.printStackTrace();
			} finally {
				// Runs after a successful build() as well as after either caught exception.
				try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
			}
		}
		return TrackMetadata.empty();
	}

	/** Extracts the track metadata from the first supplied descriptor off the UI thread. */
	@Override
	protected final TrackMetadata doInBackground(AssetFileDescriptor... fds) {
		return parseMetadata(fds);
	}

	/** Clears the listener reference so it is not retained after cancellation. */
	@Override
	protected final void onCancelled() {
		this.listener = null;
	}

	/** Delivers the parsed metadata to the listener if the task was not cancelled. */
	@Override
	protected final void onPostExecute(TrackMetadata metadata) {
		if (!isCancelled()) {
			if (listener != null)
				listener.onMetadataLoaded(metadata);
		}
	}

	/** Listener that receives the extracted metadata once background work finishes. */
	private MetadataListener listener;

	/** Constructs a new instance that reports its results through the provided listener. */
	public MetadataTask(MetadataListener listener) {
		this.listener = listener;
	}
}
