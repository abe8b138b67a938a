package com.zenvitor.android.common.json.model;

import org.json.JSONObject;

/**
 * One JSON object of a keyed model map, such as a user's names by language; it reads as a
 * LocalizedText and gives the object back unchanged.
 */
public class JsonModel extends LocalizedText {

	public JsonModel(JSONObject json) {
		super(json);
	}
}
