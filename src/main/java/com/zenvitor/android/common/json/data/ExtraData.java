package com.zenvitor.android.common.json.data;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

/**
 * Extra fields sent along with a message (a sticker's, for one), kept as their JSON.
 */
public class ExtraData extends JsonWrapper {

	public ExtraData(JSONObject json) {
		super(json);
	}
}
