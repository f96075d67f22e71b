package com.ralmelix.mp3.hiphop.jawa2017;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple data holder describing a track's metadata essentials: title, artist,
 * album, release year, and a list of associated genres.
 */
final class TrackDetails {
	/**
     * Constructs a new instance with empty string fields and an empty
     * genre list ready for population.
     */
	TrackDetails(TrackDetailsProvider provider) {
		this.owner = provider;
		
		// Every field starts non-null: empty strings and a fresh mutable list that callers add
		// genres to.
		this.title = "";
		this.artist = "";
		this.album = "";
		this.year = "";
		this.genres = new ArrayList<String>();
	}
	
	/** Primary track title. */
	String title;
	
	/** Track artist name. */
	String artist;
	
	/** Album the track belongs to. */
	String album;
	
	/** Release year as a string. */
	String year;
	
	/** List of genre names associated with the track. */
	List<String> genres;
	
	/** Enclosing instance that created these details. */
	final TrackDetailsProvider owner;
}
