/*
 * Read-only view of a country translation record. Each getter reads its JSON key once and caches
 * it, except getImage, which reads "image" on every call.
 */
package com.zenvitor.language.android.servers.web.catalog;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class CountryTranslation extends JsonWrapper {
	private String code;
	private String text;
	private String sortKey;
	/**
	 * null means "not read yet", so the JSON is only consulted on the first call.
	 */
	private Integer precision;

	public CountryTranslation(JSONObject js) {
		super(js);
	}
	
	public String getCode() {
		if (code == null)
			code = getString("code");
		return code;
	}

	public String getText() {
		if (text == null)
			text = getString("text");
		return text;
	}

	public String getImage() {
		return getString("image");
	}
	
	public String getSortKey() {
		if (sortKey == null)
			sortKey = getString("sortKey");
		return sortKey;
	}
	
	public int getPrecision() {
		if (precision == null)
			precision = getInt("precision");
		return precision;
	}
}
