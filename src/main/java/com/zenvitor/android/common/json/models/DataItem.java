package com.zenvitor.android.common.json.models;

import com.zenvitor.android.common.json.model.Title;

import org.json.JSONObject;

/**
 * One entry of a keyed item collection, such as a phrase book's titles.
 */
public class DataItem extends Title {
	public DataItem(JSONObject json) {
		super(json);
	}
}
