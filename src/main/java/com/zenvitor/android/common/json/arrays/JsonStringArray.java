package com.zenvitor.android.common.json.arrays;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings written out as one JSON array, in the order added.
 */
public class JsonStringArray {
	private final List<String> items = new ArrayList<String>();

	public JsonStringArray add(String value) {
		items.add(value);
		return this;
	}

	public JSONArray toJson() {
		return new JSONArray(items);
	}
}
