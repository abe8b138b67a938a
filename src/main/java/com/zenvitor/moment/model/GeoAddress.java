package com.zenvitor.moment.model;

import com.zenvitor.moment.data.address.LatLng;

import org.json.JSONObject;

public class GeoAddress extends GeoPoint {
	private String address;

	public GeoAddress() {

	}

	public GeoAddress(JSONObject jo) {
		super(jo);
	}

	public GeoAddress(LatLng latLng) {
		super(latLng);
	}

	public void setAddress(final String address) {
		// Null removes the address key instead of storing a null value.
		if (address == null)
			remove("address");
		else
			put2("address", address);
	}

	public String getAddress() {
		// Cached after the first read. setAddress does not update this cache.
		if (address == null)
			address = getString("address");
		return address;
	}

}
