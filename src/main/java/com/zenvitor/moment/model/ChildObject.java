/*
 * JSON wrapper that reads nested objects and writes GeoPoints as nested JSON.
 */
package com.zenvitor.moment.model;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

class ChildObject extends JsonWrapper {
	ChildObject() {

	}

	ChildObject(JSONObject jo) {
		super(jo);
	}

	void putGeo(String field, GeoPoint geo) {
		putValue(field, geo.toJObject());
	}

	ChildObject getChild(String field) {
		JSONObject jo = getJsonObject(field);
		// A missing child gives a new empty wrapper rather than null. That wrapper is not stored
		// back here, so the caller must put it back itself, as GeoViewport.toJObject does for
		// "vp".
		if (jo == null)
			return new ChildObject();
		else
			return new ChildObject(jo);
	}
}
