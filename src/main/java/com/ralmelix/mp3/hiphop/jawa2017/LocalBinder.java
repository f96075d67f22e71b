/*
 * Wraps an object in a Binder so that a client binding in the same process can fetch it with
 * getService().
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.os.Binder;

/**
 * Binder handed to clients in the same process, giving them the service itself.
 */
public class LocalBinder<T> extends Binder {
	private final T service;

	public LocalBinder(T service) {
		this.service = service;
	}

	public T getService() {
		return service;
	}
}
