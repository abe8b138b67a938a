/*
 * Holds one item by weak reference, so holding it does not keep it alive; clear drops the
 * reference only when the given item equals the one held.
 */
package com.zenvitor.language.android.chatitem;

import java.lang.ref.WeakReference;

public class WeakHolder<T> {
	private WeakReference<T> ref;

	private WeakHolder(T item) {
		ref = new WeakReference<T>(item);
	}

	public WeakHolder() {
		this(null);
	}

	public T get() {
		return ref.get();
	}

	public void clear(T item) {
		if (item.equals(ref.get()))
			ref = new WeakReference<T>(null);
	}

	public void set(T item) {
		ref = new WeakReference<T>(item);
	}

}
