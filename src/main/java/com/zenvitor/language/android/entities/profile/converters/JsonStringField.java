package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String member of a JSON object, stored unchanged.
 */
public class JsonStringField extends JsonObjectBase<String, FieldSource> {
	public JsonStringField(FieldSource source, ProfileBase store) {
		super(source, store);
	}

	@Override
	protected String readValue(JSONObject source, String key) {
		return getString(source, key);
	}

	@Override
	protected Object toValue(String value) throws JSONException {
		return value;
	}

	protected String getString(JSONObject source, String key) {
		// A missing key gives null rather than an empty string.
		return source.optString(key, null);
	}
}
