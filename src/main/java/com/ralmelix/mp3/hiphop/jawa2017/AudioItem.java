/*
 * Immutable value passed between the service and the screens in parcels. Two items count as the
 * same track by URI, type and title only. The type decides where the service loads the track from
 * and whether it may be shared or cached.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (a file name in the playlist's asset folder, or a remote URL),
 * title, description and track type. Providers, genre and language stay empty unless a source
 * gives them.
 */
public class AudioItem implements Parcelable {
	private final String uri;
	private final String title;
	private final String description;
	private final TrackType trackType;
	private final String providers;
	private final String genre;
	private final String language;

	AudioItem(String uri, String title, String description, TrackType trackType) {
		this(uri, title, description, trackType, null, null, null);
	}

	private AudioItem(String uri, String title, String description, TrackType trackType,
			String providers, String genre, String language) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
		this.providers = providers;
		this.genre = genre;
		this.language = language;
	}

	/** An item that is the same as no other. */
	static AudioItem empty() {
		// Its URI is null, so isSameItem is false for it against any item, itself included.
		return new AudioItem(null, null, null, TrackType.ASSET);
	}

	/** True when both items are there and have the same URI, title and type. */
	static boolean isSameItem(AudioItem x, AudioItem y) {
		// Description, providers, genre and language are ignored; a null URI on x makes the result
		// false even when y's URI is also null, while two null titles match.
		return (x != null) && (y != null) && (x.uri != null) && x.uri.equals(y.uri)
				&& (x.trackType == y.trackType)
				&& ((x.title == null) ? (y.title == null) : x.title.equals(y.title));
	}

	String getUri() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	TrackType getTrackType() {
		return trackType;
	}

	String getProviders() {
		return providers;
	}

	String getGenre() {
		return genre;
	}

	String getLanguage() {
		return language;
	}

	boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/** A remote file or stream has a URL worth sharing; an asset has not. */
	boolean hasShareableUri() {
		// A SHOUTCAST item is shareable but not cacheable.
		return (trackType == TrackType.REMOTE_FILE) || (trackType == TrackType.SHOUTCAST);
	}

	/** Only a remote file can be downloaded into the cache. */
	boolean isCacheable() {
		return trackType == TrackType.REMOTE_FILE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order must match the constructor arguments read in createFromParcel; the type
		// travels by name, so it must be non-null.
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(trackType.name());
		out.writeString(providers);
		out.writeString(genre);
		out.writeString(language);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads follow the order in which
			// writeToParcel wrote the fields.
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
