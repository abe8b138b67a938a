/*
 * Caches one profile value that is read lazily from a ProfileBase and written back on flush.
 * Subclasses supply load, validate and persist. getValue loads once and then returns the cache
 * until clearCache is called. setValue keeps a value only if validate accepts it, and flush calls
 * persist with whatever is cached. Each field registers itself with its store when it is
 * constructed.
 */
package com.zenvitor.language.android.entities.profile.converters;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import com.zenvitor.language.android.entities.profile.ProfileBase;

public abstract class ProfileField<T, V extends ProfileBinder<T>> implements Persistable {
	public ProfileField(V source, ProfileBase store) {
		this.source = source;
		this.store = store;
		store.register(this);
	}

	/**
	 * Null means the value has not been loaded yet. A reference holding null means the loaded
	 * value was null, so that null is not reloaded on every getValue.
	 */
	private AtomicReference<T> cached = null;
	protected abstract T load(ProfileBase store);
	protected abstract boolean validate(T value, ProfileBase store);
	protected abstract boolean persist(T value, ProfileBase store);

	private final V source;
	protected String getSourceKey() {
		return source.getKey();
	}
	protected V getSource() {
		return source;
	}

	private final ProfileBase store;

	public synchronized T getValue() {
		if (cached == null) {
			T data = load(store);
			cached = new AtomicReference<T>(data);
		}
		return cached.get();
	}

	/**
	 * When validate returns false, the cached value is left unchanged.
	 */
	public synchronized void setValue(T value) {
		if (validate(value, store)) {
			if (cached == null) {
				cached = new AtomicReference<T>();
			}
			cached.set(value);
		}
	}

	@Override
	public String toString() {
		T data = getValue();
		if (data == null) {
			JSONObject json = new JSONObject();
			return json.toString();
		}
		return data.toString();
	}

	@Override
	public String getKey() {
		return getSource().getKey();
	}

	@Override
	public synchronized void clearCache() {
		cached = null;
	}

	/**
	 * Does nothing until getValue or setValue has filled the cache, and again after clearCache.
	 */
	@Override
	public synchronized void flush() {
		AtomicReference<T> value = cached;
		if (value != null) {
			T data = value.get();
			persist(data, store);
		}
	}
}
