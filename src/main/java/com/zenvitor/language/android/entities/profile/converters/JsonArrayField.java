/*
 * Converts a string list for a StringListField binder, with ListConverter handling the JSON array.
 * Items are written unchanged and read with optString.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayField extends ListConverter<String, StringListField> {
	public JsonArrayField(StringListField source, ProfileBase store) {
		super(source, store);
	}

	@Override
	protected String readItem(JSONArray source, int index) {
		return readString(source, index);
	}

	@Override
	protected Object writeItem(String value) throws JSONException {
		return value;
	}

	protected String readString(JSONArray source, int index) {
		// A missing index reads as an empty string, not null.
		return source.optString(index);
	}
}
