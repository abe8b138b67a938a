/*
 * Base for profile fields holding a String-keyed map stored as one JSON object, each map key
 * becoming a JSON key. Subclasses convert a single value with readItem and writeItem; validate and
 * persist build the same object and differ only in set or put, and load fills a new HashMap from
 * the stored object.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MapConverter<T, V extends ProfileBinder<Map<String, T>>> extends ProfileField<Map<String, T>, V> {

	public MapConverter(V field, ProfileBase profile) {
		super(field, profile);
	}

    @Override
	protected boolean validate(Map<String, T> map, ProfileBase profile) {
		JSONObject jobj = new JSONObject();
		for (Map.Entry<String, T> entry : map.entrySet()) {
			try {
				jobj.put(entry.getKey(), writeItem(entry.getValue()));
			} catch (Exception e) {
				// A failing entry is logged and skipped while the other entries are still written.
				AppLogger.logThrowable(e);
			}
		}
		profile.set(getSourceKey(), jobj);
		return true;
	}
	
	@Override
	protected boolean persist(Map<String, T> map, ProfileBase profile) {
		JSONObject jobj = new JSONObject();
		for (Map.Entry<String, T> entry : map.entrySet()) {
			try {
				jobj.put(entry.getKey(), writeItem(entry.getValue()));
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
		profile.put(getSourceKey(), jobj);
		return true;
	}
	
	@Override
	protected Map<String, T> load(ProfileBase profile) {
		Map<String, T> map = new HashMap<String, T>();
		try {
			JSONObject jobj = profile.getJsonObject(getSourceKey());
			if (jobj == null)
				return getSource().getDefaultValue();
			
			Iterator<String> keys = jobj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				T value = readItem(jobj, key);
				if (value != null)
					map.put(key, value);
			}
		} catch (Exception e) {
			// An exception ends the loop, so the returned map holds only the entries read before
			// it; null values from readItem are never added, and the HashMap need not keep the
			// JSON key order.
			AppLogger.logThrowable(e);
		}
		return map;
	}

	
	protected abstract T readItem(JSONObject jobj, String key);
	protected abstract Object writeItem(T source) throws JSONException;
}
