/*
 * Holds attachments keyed by string, plus two boolean flags, on top of an empty JSON wrapper.
 */
package com.zenvitor.moment.model;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.data.address.TextFlag;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AttachmentMap extends JsonWrapper {
	/**
	 * These entries, like both flags, live only in Java fields: put3 and getEntry never read or
	 * write the wrapped JSON.
	 */
	private Map<String, TextFlag> entries = new HashMap<String, TextFlag>();
	private boolean hasFlagA;
	private boolean hasFlagB;

	AttachmentMap() {
		super(new JSONObject());
	}

	public void put3(String key, TextFlag value) {
		entries.put(key, value);
	}

	public TextFlag getEntry(String key) {
		return entries.get(key);
	}

	public boolean isFlagA() {
		return hasFlagA;
	}

	public void setFlagA(boolean flagA) {
		this.hasFlagA = flagA;
	}

	public boolean isFlagB() {
		return hasFlagB;
	}

	public void setFlagB(boolean flagB) {
		this.hasFlagB = flagB;
	}
}
