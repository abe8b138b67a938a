/*
 * Latitude and longitude kept as JSON under "lat" and "lon", with getters that cache the first
 * value they read.
 */
package com.zenvitor.moment.model;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.data.address.LatLng;

import org.json.JSONObject;

public class GeoPoint extends JsonWrapper {
	/**
	 * These fields are filled on the first getter call. The setters write only the JSON, so a
	 * value already cached stays as it was after a later set.
	 */
	private Double lat;
	private Double lon;

	GeoPoint(JSONObject jo) {
		super(jo);
	}

	GeoPoint() {

	}

	GeoPoint(LatLng loc) {
		if (loc != null) {
			setLat(loc.getLatitude());
			setLon(loc.getLongitude());
		}
	}

	public void setLat(final double lat) {
		putDouble("lat", lat);
	}

	public void setLon(final double lon) {
		putDouble("lon", lon);
	}

	public double getLat() {
		if (lat == null)
			lat = getDouble("lat");
		return lat;
	}

	public double getLon() {
		if (lon == null)
			lon = getDouble("lon");
		return lon;
	}
}
