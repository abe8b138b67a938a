/*
 * Converts a string-to-string map for its binder through MapConverter, writing each value
 * unchanged and reading each one with optString.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStringField extends MapConverter<String, ProfileBinder<Map<String, String>>> {
	public JsonStringField(ProfileBinder<Map<String, String>> source, ProfileBase store) {
		super(source, store);
	}

	@Override
	protected String readItem(JSONObject source, String key) {
		return getString(source, key);
	}

	@Override
	protected Object writeItem(String value) throws JSONException {
		return value;
	}

	protected String getString(JSONObject source, String key) {
		// The null fallback makes a missing key read as null instead of an empty string.
		return source.optString(key, null);
	}
}
