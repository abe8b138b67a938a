package com.zenvitor.android.common.json.models;

import org.json.JSONObject;

/**
 * The link a button opens, read from its "url" key; a missing link gives an empty url.
 */
public class LinkInfo {
	private final String url;

	public LinkInfo(JSONObject json) {
		this.url = json != null ? json.optString("url", "") : "";
	}

	public String getUrl() {
		return url;
	}
}
