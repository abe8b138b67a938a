package com.zenvitor.android.common.data.text;

import org.json.JSONArray;

/**
 * The languages a phrase has texts in, the first being its main language.
 */
public class LocalizedBundle {
	private final JSONArray languages;

	public LocalizedBundle(JSONArray languages) {
		this.languages = languages != null ? languages : new JSONArray();
	}

	/** The language itself when the phrase has it, else null. */
	public String get(String language) {
		if (language == null)
			return null;
		for (int i = 0; i < languages.length(); ++i) {
			if (language.equalsIgnoreCase(languages.optString(i, "")))
				return languages.optString(i);
		}
		return null;
	}

	/** The main language, "" when there is none. */
	public String getDefault() {
		return languages.optString(0, "");
	}
}
