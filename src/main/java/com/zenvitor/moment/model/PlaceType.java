/*
 * Holds a place's long name, short name and type list as JSON under "name", "sname" and "tps". It
 * is built empty, from JSON, or copied from a PlaceName.
 */
package com.zenvitor.moment.model;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.data.address.PlaceName;

import java.util.List;

import org.json.JSONObject;

public class PlaceType extends JsonWrapper {
	private String shortName;
	private String longName;
	private List<String> types;

	PlaceType(JSONObject jo) {
		super(jo);
	}

	PlaceType() {

	}

	public PlaceType(PlaceName name) {
		// Each setter writes both its field and the JSON, so a copy from a PlaceName fills all
		// three keys.
		setLongName(name.getLongName());
		setShortName(name.getShortName());
		setTypes(name.getTypes());
	}

	public void setShortName(final String shortName) {
		this.shortName = shortName;
		putValue("sname", this.shortName);
	}

	public void setLongName(final String longName) {
		this.longName = longName;
		putValue("name", this.longName);
	}

	public void setTypes(final List<String> types) {
		this.types = types;
		// The list is written as a JSON array of strings.
		putValue("tps", JsonUtils.toJsonStringArray(this.types));
	}
}
