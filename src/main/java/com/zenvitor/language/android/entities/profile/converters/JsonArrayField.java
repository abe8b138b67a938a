package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON array whose items are read and written as strings.
 */
public class JsonArrayField extends JsonArrayBase<String, StringListField> {
	public JsonArrayField(StringListField source, ProfileBase store) {
		super(source, store);
	}

	@Override
	protected String readValue(JSONArray source, int index) {
		return readItem(source, index);
	}

	@Override
	protected Object toValue(String value) throws JSONException {
		return value;
	}

	protected String readItem(JSONArray source, int index) {
		// A missing or out-of-range index gives an empty string, never null. Non-string items come
		// back in their string form.
		return source.optString(index);
	}
}
