package com.zenvitor.android.common.json.model;

import org.json.JSONObject;

/**
 * Base of the JSON text entries (translations); holds the text under "text".
 */
public class TextEntry extends Title {
	protected TextEntry() {
		super();
	}

	public TextEntry(JSONObject json) {
		super(json);
	}
}
