package com.zenvitor.android.common.json.models;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.json.model.LocalizedText;

import org.json.JSONObject;

/**
 * A one-time message the server sends in a sync ("otfs"): its ref name, a priority (lower shows
 * first), a title and text by language, and buttons by language, each language's value being a
 * JSON object of button label to the value the button shares.
 */
public class OtfMessage extends JsonWrapper {

	public OtfMessage(JSONObject json) {
		super(json);
	}

	public String getRefName() {
		return getStringOr("refName", "");
	}

	public int getPriority() {
		return getIntOr("priority", 0);
	}

	public LocalizedText getTitle() {
		return new LocalizedText(getJsonObject("title"));
	}

	public LocalizedText getText() {
		return new LocalizedText(getJsonObject("text"));
	}

	public Buttons getButtons() {
		return new Buttons(getJsonObject("buttons"));
	}

	/**
	 * The buttons' JSON by language; empty when the message has none.
	 */
	public static class Buttons {
		private final JSONObject texts;

		Buttons(JSONObject texts) {
			this.texts = texts;
		}

		public boolean isEmpty() {
			return texts == null || texts.length() == 0;
		}

		public LocalizedText getLocalized() {
			return new LocalizedText(texts);
		}
	}
}
