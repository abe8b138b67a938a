package com.zenvitor.android.common.content.text;

import android.text.TextUtils;

import com.zenvitor.android.common.json.text.LocalizedTexts;

import org.json.JSONObject;

public class TextContent {
	private final int contentId;
	private final int contentType;
	private final LocalizedTexts texts;

	/**
	 * Missing "id" or "type" keys read as 0, so such content is neither primary nor secondary.
	 */
	public TextContent(JSONObject json) {
		contentId = json.optInt("id");
		contentType = json.optInt("type");
		texts = applyFallbackTexts(new LocalizedTexts(json.optJSONObject("texts")));
	}

	/**
	 * English text becomes the fallback only when it is non-empty; otherwise no fallback is set.
	 */
	private LocalizedTexts applyFallbackTexts(LocalizedTexts texts) {
		String textEn = texts.getText("en");
		if (!TextUtils.isEmpty(textEn)) {
			texts.setFallback(textEn);
		}
		return texts;
	}

	public int getContentId() {
		return contentId;
	}

	public LocalizedTexts getTexts() {
		return texts;
	}

	public boolean isSecondary() {
		return contentType == 2;
	}

	public boolean isPrimary() {
		return contentType == 1;
	}
}
