/*
 * Resolves /7.html against the stream URI, reads the whole body, and splits the body's text into
 * six numbers and a title to build ShoutcastStats. The outcome travels from doInBackground to
 * onPostExecute through the uri and code fields, and there the listener gets either the stats or
 * the code. Cancelling drops the listener, so nothing is delivered.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AsyncTask that fetches the Shoutcast status page (7.html at the root of a
 * live stream's server) and delivers its figures as {@link ShoutcastStats} to a
 * {@link TrackInfoListener}. It reports -1 when the page has no status line and
 * -3 when the line's figures are not numbers (the server is no Shoutcast server
 * either way), -2 when the page could not be fetched.
 */
final class HtmlFetchTask extends AsyncTask<String, Void, ShoutcastStats> implements TrackInfoTask {
	/** The body of a status page: "current,status,peak,max,unique,bitrate,song title". */
	private static final Pattern BODY = Pattern.compile("<body>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** Fetches and parses the status page of the stream whose URI comes first. */
	@Override
	protected ShoutcastStats doInBackground(String... uris) {
		uri = uris[0];
		try {
			// The absolute path replaces the stream's own path: a stream at /live on port 8000 is
			// asked for /7.html on the same host and port.
			URLConnection connection = new URL(new URL(uri), "/7.html").openConnection();
			// The server gives the status line only to a browser; others get its own page.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			String page;
			try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
				// The \A delimiter makes next() return the whole stream as one token; an empty
				// body gives an empty page and so code -1.
				page = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
			}
			Matcher body = BODY.matcher(page);
			// The song title may hold commas, so it takes the rest of the line.
			String[] fields = body.find() ? body.group(1).split(",", 7) : new String[0];
			if (fields.length < 7) {
				code = -1;
				return null;
			}
			int[] figures = new int[6];
			for (int i = 0; i < 6; i++) {
				// Any non-number among the first six fields, an empty one included, throws
				// NumberFormatException and ends as code -3.
				figures[i] = Integer.parseInt(fields[i].trim());
			}
			return new ShoutcastStats(figures[0], figures[1], figures[2], figures[3], figures[4],
					figures[5], fields[6].trim());
		} catch (NumberFormatException e) {
			code = -3;
		} catch (IOException e) {
			e.printStackTrace();
			code = -2;
		}
		return null;
	}

	/** Clears the listener reference so it is not retained after cancellation. */
	@Override
	protected void onCancelled() {
		listener = null;
	}

	/** Delivers the statistics, or the error code with the stream URI. */
	@Override
	protected void onPostExecute(ShoutcastStats stats) {
		// listener is null after onCancelled, and AsyncTask skips onPostExecute for a cancelled
		// task anyway, so a cancelled fetch reports nothing.
		if (listener != null) {
			if (stats != null) {
				listener.onInfoLoaded(stats);
			} else {
				listener.onError(uri, code);
			}
		}
	}

	/** Listener that receives the statistics or the error. */
	private TrackInfoListener listener;

	/** Stream URI the page was fetched for. */
	private String uri;

	/** Why no statistics were read. */
	private int code;

	/** Constructs a new instance that reports its results through the provided listener. */
	HtmlFetchTask(TrackInfoListener listener) {
		this.listener = listener;
	}
}
