/*
 * Value type built by TrackMetadataBuilder, with one shared empty instance whose tags are all
 * null. Artist, album and year have getters; title, duration and genre are read straight from
 * their package-private final fields.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/**
 * Immutable snapshot of a track's tags: title, artist, album, year, duration
 * and genre. A tag that was not found is null.
 */
final class TrackMetadata {
	/** Instance with no tags, returned when a file cannot be read. */
	private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

	/** Returns the shared instance that holds no tags. */
	static TrackMetadata empty() {
		// Every call returns the same object, built once when the class loads with every tag left
		// unset.
		return EMPTY;
	}

	/** Constructs a new instance holding the given tags. */
	TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
		// Values are kept as given, null included; nothing here checks or normalises them.
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	/** Track title. */
	final String title;

	/** Track artist, or the album artist when the track names none. */
	final String artist;

	/** Album the track belongs to. */
	final String album;

	/** Release year. */
	final String year;

	/** Duration in milliseconds, as the retriever gives it. */
	final String duration;

	/** Genre name. */
	final String genre;
}
