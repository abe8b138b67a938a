/*
 * Read-only typed view over an activity-stats JSON object. Each getter reads one key directly on
 * every call, with nothing cached, and the no-argument constructor wraps an empty object.
 */
package com.zenvitor.moment.model;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityStats extends JsonWrapper {

	public ActivityStats() {
		super(new JSONObject());
	}

	public ActivityStats(JSONObject map) {
		super(map);
	}
	
	public boolean hasHotItems() {
		return getInt("hm") > 0;
	}	
	
	public JSONArray getItems() {
		return getJsonArray("items");
	}
	
	public JSONObject getCbg() {
		return parseJsonObject("cbg");
	}
	
	public long getCount() {
		// A missing "count" gives 0.
		return getLongOr("count", 0);
	}	

	public JSONObject getWin() {
		return parseJsonObject("win");
	}
	
	public String getLastViewDate() {
		return getString("lvdate");
	}
}
