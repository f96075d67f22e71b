/*
 * Fluent builder: each setter stores one tag and returns the builder so calls can be chained.
 * build passes the current values to a new TrackMetadata, so later setter calls do not change
 * instances already built. Tags never set stay null.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

/** Collects tags one setter at a time and builds a {@link TrackMetadata}. */
final class TrackMetadataBuilder {
	TrackMetadataBuilder setTitle(String title) {
		// A later call to the same setter replaces the earlier value.
		this.title = title;
		return this;
	}

	TrackMetadataBuilder setArtist(String artist) {
		this.artist = artist;
		return this;
	}

	TrackMetadataBuilder setAlbum(String album) {
		this.album = album;
		return this;
	}

	TrackMetadataBuilder setYear(String year) {
		this.year = year;
		return this;
	}

	TrackMetadataBuilder setDuration(String duration) {
		this.duration = duration;
		return this;
	}

	TrackMetadataBuilder setGenre(String genre) {
		this.genre = genre;
		return this;
	}

	/** Returns a new {@link TrackMetadata} holding the tags set so far. */
	TrackMetadata build() {
		// The arguments follow the constructor's order of title, artist, album, year, duration and
		// genre.
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}

	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;
}
