package com.zenvitor.android.common.json.model;

import com.zenvitor.android.common.json.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One text read from and written back to the "text" key; a missing key reads as "".
 */
public class Title implements JsonUtils.JsonConvertible {
	protected String text;

	public Title() {
		this.text = "";
	}

	public Title(JSONObject json) {
		this.text = json != null ? json.optString("text", "") : "";
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public JSONObject toJObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("text", text);
		return json;
	}
}
