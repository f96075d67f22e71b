/*
 * Schedules drawable loads from an icon array resource. load appends a request to the synchronized
 * list and hands the shared IconLoadRunnable to the AsyncTask pool. That runnable reads the shared
 * requests, cache, handler and weak references. The context and the array are held weakly, so
 * either can be collected; loadArray builds a new array reference from the resources.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the drawables of one icon array by index. Requests are queued and loaded on a background
 * thread by IconLoadRunnable, which caches each drawable and delivers it on the main thread.
 */
final class ArtworkLoader {
	/** Drawables loaded so far, by index in the icon array. */
	static final class Cache {
		/**
		 * A ConcurrentHashMap, so pool threads and the main thread can read and write at once; a
		 * null drawable cannot be stored, because the map rejects null values.
		 */
		private final Map<Integer, Drawable> drawables = new ConcurrentHashMap<>();

		boolean hasDrawable(int id) {
			return drawables.containsKey(id);
		}

		Drawable getDrawable(int id) {
			return drawables.get(id);
		}

		void putDrawable(int id, Drawable drawable) {
			drawables.put(id, drawable);
		}
	}

	/** Pending requests, served from the front. */
	final List<LoadRequest> requests = Collections.synchronizedList(new ArrayList<>());
	final Cache cache = new Cache();
	/** Delivers on the main thread. */
	final Handler handler = new Handler(Looper.getMainLooper());
	final WeakReference<Context> contextRef;
	/** The icon array; read again by loadArray when it has been collected. */
	WeakReference<TypedArray> arrayRef;
	private final int arrayId;
	private final IconLoadRunnable loadRunnable = new IconLoadRunnable(this);

	ArtworkLoader(Context context, int arrayId) {
		contextRef = new WeakReference<>(context);
		this.arrayId = arrayId;
	}

	void loadArray(Resources resources) {
		arrayRef = new WeakReference<>(resources.obtainTypedArray(arrayId));
	}

	/** Queues the icon at index; the callback gets it on the main thread. */
	void load(int index, ArtworkCallback callback) {
		requests.add(new LoadRequest(index, callback));
		// The runnable is submitted once per request, so with several requests queued the same
		// instance may run on more than one pool thread at once.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(loadRunnable);
	}
}
