package com.zenvitor.android.common.models;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

/**
 * Maintenance notice sent by the server, kept as its JSON; toString gives the JSON text, from
 * which the String constructor rebuilds it.
 */
public class Maintenance extends JsonWrapper {
	public Maintenance() {
		super();
	}

	public Maintenance(String json) {
		super(json);
	}

	public Maintenance(JSONObject json) {
		super(json);
	}
}
