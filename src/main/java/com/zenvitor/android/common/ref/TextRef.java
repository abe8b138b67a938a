/*
 * Value pairing a text with a count, converted to and from JSON under the short keys m and r. The
 * static parser plugs into JsonWrapper's map building and turns each JSON object value into a
 * TextRef under its JSON key.
 */
package com.zenvitor.android.common.ref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;

public class TextRef {
	
	public static final JsonWrapper.MapObjectBuilder<String, TextRef> parser = new JsonWrapper.MapObjectBuilder<String, TextRef>() {
		@Override
		public Map<String, TextRef> create() {
			return new HashMap<String, TextRef>();
		}

		@Override
		public void fill(Map<String, TextRef> map, String key, JSONObject value) {
			map.put(key, TextRef.fromJson(value));
		}
	};

	private String text;
	private int count;

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to copy, which never throws CloneNotSupportedException.
		return copy();
	}

	public TextRef() {
		text = "";
	}
	
	public TextRef(String text, int count) {
		this.text = text;
		this.count = count;
	}
 
	public String getText() {
		return text;
	}
	
	public int getCount() {
		return count;
	}
	
	public static TextRef fromJson(JSONObject value){
		// optString and optInt supply defaults for missing keys, so an object lacking either key
		// still yields a TextRef.
		return new TextRef(value.optString("m"), value.optInt("r"));
	}
	
	public JSONObject toJson() throws JSONException{
		JSONObject json = new JSONObject();
		json.put("m", getText());
		json.put("r", getCount());
		return json;
	}

	public TextRef copy() {
		// Strings are immutable, so sharing the text reference still gives an independent copy.
		TextRef result = new TextRef();
		result.text = text;
		result.count = count;
		return result;
	}
	
}
