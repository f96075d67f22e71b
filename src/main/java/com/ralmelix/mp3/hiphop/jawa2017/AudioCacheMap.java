/*
 * Keeps cache entries in a concurrent map keyed by source URI. Reads go through getItem, which
 * never adds an entry, while writes go through item, which adds one when it is missing, so a
 * setter is what creates an entry. setStatus is the only write that tells the listener. The parcel
 * form carries the items only, not the listener.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AudioCache held in a map. It is Parcelable to travel in intents to the saver and back from the
 * loader, which keep its map of items in the cache file. Its files go in a folder on external
 * storage.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
	/** Shared instance. */
	public static final AudioCacheMap INSTANCE = new AudioCacheMap();

	// Items by source URI; the cache refresh task reads and writes them off the main thread.
	final Map<String, CacheItem> items = new ConcurrentHashMap<String, CacheItem>();

	/**
	 * Called on whichever thread calls setStatus.
	 */
	private AudioCacheListener listener;

	public AudioCacheMap() {
	}

	// The item of src, added when missing.
	private CacheItem item(String src) {
		CacheItem item = items.get(src);
		if (item == null) {
			item = new CacheItem();
			items.put(src, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String src) {
		CacheItem item = items.get(src);
		// A missing entry reads as CacheItem.empty() and stays missing, so hasItem still answers
		// false.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public boolean hasItem(String src) {
		return items.containsKey(src);
	}

	@Override
	public boolean isCached(String src) {
		return getItem(src).cached;
	}

	@Override
	public CacheStatus getStatus(String src) {
		return getItem(src).status;
	}

	@Override
	public String getFilePath(String src) {
		return getItem(src).filePath;
	}

	@Override
	public String getUri(String src) {
		// For example, a cached entry with file /x/y.mp3 gives that path; an entry that is not
		// cached, or is missing, gives src unchanged.
		return isCached(src) ? getFilePath(src) : src;
	}

	@Override
	public String createFilePath(String src) {
		// The hash keeps apart files of the same name from different places.
		String name = Uri.parse(src).getLastPathSegment();
		return new File(getCacheFolder(), Integer.toHexString(src.hashCode()) + "_"
				+ (name != null ? name : "audio")).getPath();
	}

	@Override
	public String getCacheFolder() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.ralmelix.mp3.hiphop.jawa2017/cache").getPath();
	}

	@Override
	public void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setCached(String src, boolean cached) {
		item(src).cached = cached;
	}

	@Override
	public void setStatus(String src, CacheStatus status) {
		CacheItem item = item(src);
		// Setting the same status again changes nothing and tells no one.
		if (item.status != status) {
			item.status = status;
			if (listener != null) {
				listener.onStatusChanged(src, status);
			}
		}
	}

	@Override
	public void setProgress(String src, int progress) {
		item(src).progress = progress;
	}

	@Override
	public void setFilePath(String src, String filepath) {
		item(src).filePath = filepath;
	}

	@Override
	public void updateProgress(String src, int progress, CacheStatus status) {
		setProgress(src, progress);
		setStatus(src, status);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The layout is the count, then for each entry the key, cached as 1 or 0, the status name,
		// the file path and the progress; createFromParcel reads in the same order, so the two
		// must change together.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeInt(item.cached ? 1 : 0);
			// The status travels by name, so every entry needs a non-null status here.
			out.writeString(item.status.name());
			out.writeString(item.filePath);
			out.writeInt(item.progress);
		}
	}

	public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap cache = new AudioCacheMap();
			for (int count = in.readInt(); count > 0; count--) {
				CacheItem item = cache.item(in.readString());
				item.cached = in.readInt() != 0;
				// valueOf throws for a name that is not a CacheStatus constant.
				item.status = CacheStatus.valueOf(in.readString());
				item.filePath = in.readString();
				item.progress = in.readInt();
			}
			return cache;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
