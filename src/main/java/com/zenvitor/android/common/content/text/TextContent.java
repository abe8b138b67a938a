/*
 * Parses one content record from JSON into an id, a numeric type and a LocalizedText built from
 * the "texts" object. When an English text is present, it is set as the fallback. Type 1 counts as
 * primary and type 2 as secondary; any other value is neither.
 */
package com.zenvitor.android.common.content.text;

import android.text.TextUtils;

import com.zenvitor.android.common.json.model.LocalizedText;

import org.json.JSONObject;

public class TextContent {
	private final int contentId;
	private final int contentType;
	private final LocalizedText texts;

	public TextContent(JSONObject json) {
		// optInt gives 0 when the key is missing or not numeric, so a record without a type is
		// neither primary nor secondary.
		contentId = json.optInt("id");
		contentType = json.optInt("type");
		texts = applyFallbackTexts(new LocalizedText(json.optJSONObject("texts")));
	}

	private LocalizedText applyFallbackTexts(LocalizedText texts) {
		String textEn = texts.getText("en");
		// When English is empty or missing, the fallback is left as LocalizedText set it.
		if (!TextUtils.isEmpty(textEn)) {
			texts.setFallback(textEn);
		}
		return texts;
	}

	public int getContentId() {
		return contentId;
	}

	public LocalizedText getTexts() {
		return texts;
	}

	public boolean isSecondary() {
		return contentType == 2;
	}

	public boolean isPrimary() {
		return contentType == 1;
	}
}
