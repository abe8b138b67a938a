/*
 * Base for settings stores backed by one named SharedPreferences file. Subclasses read typed
 * values with defaults and write single keys through helpers that each open an editor and apply
 * it. Collections are stored as one comma-joined string and read back by splitting and mapping
 * each piece.
 */
package com.zenvitor.android.common.help_classes.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.Mapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class PreferenceStore {

	private final SharedPreferences prefs;
	private final Context context;

	protected PreferenceStore(Context context, String name) {
		this.context = context;
		// Mode 0 is Context.MODE_PRIVATE.
		prefs = context.getSharedPreferences(name, 0);
	}

	protected Context getContext() {
		return context;
	}

	protected int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	protected void putInt(String key, int value) {
		SharedPreferences.Editor e = prefs.edit();
		e.putInt(key, value);
		// apply updates memory at once and writes to disk in the background, so the value is
		// readable immediately.
		e.apply();
	}

	protected long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	protected void putLong(String key, long value) {
		SharedPreferences.Editor e = prefs.edit();
		e.putLong(key, value);
		e.apply();
	}
	
	protected boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	protected void putBoolean(String key, boolean value) {
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(key, value);
		e.apply();
	}

	protected String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	protected void putString(String key, String value) {
		SharedPreferences.Editor e = prefs.edit();
		e.putString(key, value);
		e.apply();
	}

	protected void remove(String key) {
		SharedPreferences.Editor e = prefs.edit();
		e.remove(key);
		e.apply();
	}

	/**
	 * Returns a raw editor so callers can batch several changes; they must call apply or commit
	 * themselves.
	 */
	protected SharedPreferences.Editor edit() {
		return prefs.edit();
	}

	protected <T> void putStringList(String key, Collection<T> values){
		StringBuilder sb = new StringBuilder();
		Iterator<T> iterator = values.iterator();
		while (iterator.hasNext()) {
			String value = String.valueOf(iterator.next());
			// Items whose string form is empty or "null", including null items, are skipped. The
			// comma is added only when another item follows, so [a, null] stores "a,", which
			// getList reads back as one item.
			if(!TextUtils.isEmpty(value) && !value.equals("null")) {
				sb.append(value);
				if (iterator.hasNext())
					sb.append(",");
			}
		}
		putString(key, sb.toString());
	}

	protected <T> List<T> getList(String key, Mapper<String, T> mapper){
		List<T> result = new ArrayList<>();
		String languages = getString(key, "");
		// A missing key reads as "" and gives an empty list. Empty pieces and null mapper results
		// are dropped, so "en,,fr" gives two items. A stored value that contains a comma comes
		// back as several pieces.
		if(!TextUtils.isEmpty(languages)){
			String[] languageList = languages.split(",");
			for (String value : languageList) {
				if(!TextUtils.isEmpty(value)) {
					T item = mapper.map(value);
					if(item != null)
						result.add(item);
				}
			}
		}
		return result;
	}

	protected void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}
}
