/*
 * As an IntentService, it handles download intents one at a time on a worker thread in arrival
 * order, while onStartCommand runs on the main thread as each intent arrives. That split lets a
 * CANCEL mark its URI in the shared cancelled set before the queue reaches it, and copy polls that
 * set between buffers. The result broadcast is built up front with action ERROR, which is replaced
 * only on a complete, renamed download or on a cancellation.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH, sending ACCEPT_HEADER and refusing the UNACCEPTABLE_MIME_TYPES.
 * Broadcasts DOWNLOADING once the answer is taken, then DOWNLOADED, CANCELLED or ERROR (with
 * ERROR_MESSAGE), each keyed by FROM_URI and TO_PATH. Its CANCEL action stops the download of
 * FROM_URI.
 */
public class FileDownloader extends IntentService {
	static final String ACTION_CANCEL = "com.example.mp3.hiphop.jawa2017.FileDownloader.action.CANCEL";
	/**
	 * Prefix of every broadcast action; the suffix is DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
	 */
	private static final String BROADCAST = "com.example.mp3.hiphop.jawa2017.FileDownloader.broadcast.";
	static final String EXTRA_ACCEPT_HEADER = "com.example.mp3.hiphop.jawa2017.extra.ACCEPT_HEADER";
	static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.example.mp3.hiphop.jawa2017.extra.UNACCEPTABLE_MIME_TYPES";

	// URIs to stop. Filled when CANCEL arrives, since its turn in the queue only comes after the
	// download it stops; emptied at that turn.
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// Runs at delivery time, before the worker picks the intent up, which is how the mark
			// reaches a download already in progress.
			cancelled.add(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String from = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
		if (ACTION_CANCEL.equals(intent.getAction())) {
			// A CANCEL for a URI that was not downloading is still cleared at its turn, so it
			// cannot stop a later download of the same URI.
			cancelled.remove(from);
			return;
		}
		String to = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
		Intent result = new Intent(BROADCAST + "ERROR");
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(AudioCacheService.EXTRA_FROM_URI, from);
		result.putExtra(AudioCacheService.EXTRA_TO_PATH, to);
		// Autoplay is copied onto every result and never read by the downloader.
		result.putExtra(AudioCacheService.EXTRA_AUTOPLAY,
				intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
		// Written aside, so a failed download leaves no file and an earlier one stays whole.
		File part = new File(to + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(from).openConnection();
			String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			// getResponseCode sends the request; code and content type are both taken before
			// deciding whether to read the body.
			int code = connection.getResponseCode();
			String type = connection.getContentType();
			// Example: "text/html; charset=UTF-8" gives "text/html"; a missing header gives the
			// empty string, which is refused only if the list holds it.
			String mimeType = type == null ? "" : type.split(";")[0].trim();
			List<String> refused = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
			// Any code other than 200, 206 included, ends as ERROR before any file is opened.
			if (code != HttpURLConnection.HTTP_OK) {
				result.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, "HTTP " + code + " for " + from);
			} else if (refused != null && refused.contains(mimeType)) {
				result.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, "Not audio: " + mimeType + " from " + from);
			} else {
				sendBroadcast(new Intent(result).setAction(BROADCAST + "DOWNLOADING"));
				// copy closes both streams itself; false means the URI was marked cancelled
				// between reads.
				boolean complete = copy(connection.getInputStream(), part, from);
				if (!complete) {
					result.setAction(BROADCAST + "CANCELLED");
				} else if (part.renameTo(new File(to))) {
					result.setAction(BROADCAST + "DOWNLOADED");
				} else {
					result.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, "Unable to write " + to);
				}
			}
		} catch (IOException e) {
			result.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Runs after the finally on every handled path; after a successful rename the .part file
		// is already gone, so this only clears what a cancel or failure left.
		part.delete();
		sendBroadcast(result);
	}

	// Copies in to file; false when the download of from is cancelled meanwhile.
	private boolean copy(InputStream in, File file, String from) throws IOException {
		try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
			// Example: a 20,000-byte body may arrive as reads of 8192, 8192 and 3616 bytes, with
			// the cancel mark checked before each write.
			byte[] buffer = new byte[8192];
			for (int count; (count = input.read(buffer)) != -1;) {
				// A cancel is noticed only after the next read returns, so a stalled connection
				// delays it until data or an error arrives.
				if (cancelled.contains(from)) {
					return false;
				}
				out.write(buffer, 0, count);
			}
		}
		return true;
	}
}
