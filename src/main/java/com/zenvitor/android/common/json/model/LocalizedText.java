package com.zenvitor.android.common.json.model;

import org.json.JSONObject;

/**
 * Texts keyed by language code, as a JSON object such as {"en": "Hello", "de": "Hallo"}. A
 * language without a text gives the fallback, which is "" until set.
 */
public class LocalizedText {
	private final JSONObject texts;
	private String fallback = "";

	public LocalizedText() {
		this(null);
	}

	public LocalizedText(JSONObject texts) {
		this.texts = texts != null ? texts : new JSONObject();
	}

	public String getText(String language) {
		String text = language != null ? texts.optString(language, "") : "";
		return text.length() > 0 ? text : fallback;
	}

	public String get(String language) {
		return getText(language);
	}

	public String getLocalized(String language) {
		return getText(language);
	}

	/**
	 * The English text, else the first non-empty text of any language, else the fallback.
	 */
	public String getDefaultText() {
		String language = getDefaultLanguage();
		return language.length() > 0 ? texts.optString(language, "") : fallback;
	}

	/**
	 * The language of the default text: "en" when it has a text, else the first language that
	 * has one; "" when none has.
	 */
	public String getDefaultLanguage() {
		if (texts.optString("en", "").length() > 0)
			return "en";
		java.util.Iterator<String> keys = texts.keys();
		while (keys.hasNext()) {
			String language = keys.next();
			if (texts.optString(language, "").length() > 0)
				return language;
		}
		return "";
	}

	/** Every language with its text. */
	public java.util.Map<String, String> getAll() {
		java.util.Map<String, String> all = new java.util.LinkedHashMap<String, String>();
		java.util.Iterator<String> keys = texts.keys();
		while (keys.hasNext()) {
			String language = keys.next();
			all.put(language, texts.optString(language, ""));
		}
		return all;
	}

	public String getDefault() {
		return getDefaultText();
	}

	public void setFallback(String fallback) {
		this.fallback = fallback != null ? fallback : "";
	}

	public JSONObject toJson() {
		return texts;
	}
}
