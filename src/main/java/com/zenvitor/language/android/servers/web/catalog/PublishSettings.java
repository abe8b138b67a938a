/*
 * Exposes two on/off flags, "Disable" and "UseInMoments", read from integer JSON keys. Each flag
 * is computed on first access and cached.
 */
package com.zenvitor.language.android.servers.web.catalog;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishSettings extends JsonWrapper {
	private Boolean disabled;
	private Boolean useInMoments;
	
	PublishSettings(JSONObject js) {
		super(js);
	}

	PublishSettings(String value) throws JSONException {
		super(value);
	}

	public PublishSettings() {
	}
	
	public Boolean isDisabled() {
		if (disabled == null)
			 disabled = getIntOr("Disable", 0) == 1;
		return disabled;
	}
	
	public Boolean isUseInMoments() {
		if (useInMoments == null)
			 useInMoments = getIntOr("UseInMoments", 0) == 1;
		return useInMoments;
	}
}
