/*
 * Holds a location string and its description, both starting as empty strings, and converts them
 * to and from a JSONObject under the keys "location" and "description". copy builds a new instance
 * holding the same two strings, and clone simply returns that copy.
 */
package com.zenvitor.language.android.help_classes;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfo {
	
	private String location;
	private String description;
	
	public LocationInfo() {
		location = "";
		description = "";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("location", location);
		jo.put("description", description);
		return jo;
	}
	
	public static LocationInfo fromJson(JSONObject jo) {
		LocationInfo locationInfo = new LocationInfo();
		// optString gives an empty string for a missing key, so a partial JSON object still yields
		// non-null fields.
		locationInfo.description = jo.optString("description");
		locationInfo.location = jo.optString("location");
		return locationInfo;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}
	
	public LocationInfo copy() {
		LocationInfo item = new LocationInfo();
		item.description = description;
		item.location = location;
		return item;
	}
}
