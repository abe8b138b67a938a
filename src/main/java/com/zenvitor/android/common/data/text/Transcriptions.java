package com.zenvitor.android.common.data.text;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The transcriptions of a title: either by language, as a JSON object such as {"en": "ni hao"},
 * or one transcription for every language, as plain text.
 */
public class Transcriptions {
	private final Map<String, String> byLanguage = new LinkedHashMap<String, String>();
	private final String common;

	public Transcriptions(Object value) {
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			for (Iterator<String> it = json.keys(); it.hasNext(); ) {
				String language = it.next();
				byLanguage.put(language, json.optString(language, ""));
			}
			common = "";
		} else {
			common = value instanceof String ? (String) value : "";
		}
	}

	/** The transcription for the language; the common one when the language has none. */
	public String get(String language) {
		String text = language != null ? byLanguage.get(language) : null;
		return text != null && text.length() > 0 ? text : common;
	}

	/** The transcriptions given by language. */
	public Map<String, String> asMap() {
		return byLanguage;
	}

	/** The value as it was read: the object by language, else the common text. */
	public Object toJson() {
		return byLanguage.isEmpty() ? common : new JSONObject(byLanguage);
	}
}
