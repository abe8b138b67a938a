package com.zenvitor.android.common.net.response;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

/**
 * The "meta" part of a paged list response: the status of the query, the cursor of the next page
 * and whether there is one.
 */
public class ResponseMeta extends JsonWrapper {
	/** Meta of a response without one: status 0, no cursor, no more pages. */
	public static final ResponseMeta EMPTY = new ResponseMeta(new JSONObject());

	public ResponseMeta(JSONObject json) {
		super(json);
	}

	public int getStatus() {
		return getIntOr("status", 0);
	}

	public String getCursor() {
		return getStringOr("cursor", "");
	}

	public boolean hasMore() {
		return getBooleanOr("more", false);
	}
}
