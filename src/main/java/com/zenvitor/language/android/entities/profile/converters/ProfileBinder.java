/*
 * Pairs a field's profile key with the value converters return when nothing is stored; the
 * one-argument constructor makes that default null.
 */
package com.zenvitor.language.android.entities.profile.converters;

public class ProfileBinder<T>{
	private final String key;
	private final T defaultValue;
	
	public ProfileBinder(String key) {
		this(key, null);
	}

	public ProfileBinder(String key, T defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public T getDefaultValue() {
		return defaultValue;
	}
}
