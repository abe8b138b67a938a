/*
 * Stores a String-keyed map of TextRef as one JSON object via MapConverter, each value written
 * with toJson through the overridable writeTextRef.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.android.common.ref.TextRef;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TextRefMapConverter extends MapConverter<TextRef, ProfileBinder<Map<String, TextRef>>> {

    public TextRefMapConverter(ProfileBinder<Map<String, TextRef>> field, com.zenvitor.language.android.entities.profile.ProfileBase profile) {
		super(field, profile);
	}
	
	@Override
	protected Object writeItem(TextRef source) throws JSONException {
		return writeTextRef(source);
	}
	
	@Override
	protected TextRef readItem(JSONObject jobj, String key) {
		JSONObject jobjItem = jobj.optJSONObject(key);
		// A value that is missing or not a JSON object is read from an empty object instead, so
		// fromJson never sees null.
		return TextRef.fromJson(jobjItem != null ? jobjItem : new JSONObject());
	}


	protected Object writeTextRef(TextRef source) throws JSONException {
		return source.toJson();
	}
}
