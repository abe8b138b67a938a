/*
 * A process-wide, lazily created listener for SharedPreferences changes that forwards each changed
 * key to the PreferenceListener stored under that key, and ignores keys that have no listener.
 */
package com.zenvitor.language.android.servers.web.notify;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferenceDispatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile PreferenceDispatcher instance;
	private final static Object lock = new Object();
	private final Map<String, PreferenceListener> listeners = new HashMap<String, PreferenceListener>();

	public static PreferenceDispatcher getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new PreferenceDispatcher();
			}
		}
		return instance;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// There is at most one listener per key, since the map holds a single value for each key.
		PreferenceListener listener = listeners.get(key);
		if (listener != null)
			listener.onPreferenceChanged(sharedPreferences, key);
	}
	
	/**
	 * Subclasses override onPreferenceChanged; the default does nothing.
	 */
	public abstract static class PreferenceListener {
		protected void onPreferenceChanged(SharedPreferences sharedPreferences, String key) { }
	}
}
