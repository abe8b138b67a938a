/*
 * Holds a record whose "Data" string contains nested JSON, which getOrdering parses once into an
 * Ordering. Invalid JSON yields a stored empty Ordering instead of an exception.
 */
package com.zenvitor.android.common.servers.language;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;

public class Payload extends JsonWrapper {
	public Payload(JSONObject joWrapper) {
		super(joWrapper);
	}
	
	public Payload() {
		super();
	}
	
	private String data;
	private String getDataString(){
		if (data == null)
			data = getStringOr("Data", "");
		return data;
	}
	
	private Ordering parsed;
	public Ordering getOrdering(){
		if (parsed != null)
			return parsed;
		
		String value = getDataString();
		try {
			parsed = new Ordering(value);
		} catch (JSONException e) {
			parsed = new Ordering();
		}
		
		return parsed;
	}
}
