/*
 * Builds the JSON for a location with an optional viewport. The point goes under "loc" and the
 * corners under "vp" as "ne" and "sw". The corners are written into the "vp" child as soon as they
 * are set, while the location is written only in toJObject.
 */
package com.zenvitor.moment.model;

import com.zenvitor.moment.data.address.GeoAware;
import com.zenvitor.moment.data.address.LatLngBounds;

import org.json.JSONObject;

public class GeoViewport extends ChildObject {
	private GeoPoint northEast;
	private GeoPoint southWest;
	private GeoPoint location;
	private ChildObject viewPortObject;

	public GeoViewport() {
	}

	public GeoViewport(GeoAware location) {
		this.setLocation(new GeoPoint(location.getLocation()));
		// Without bounds no corner is set, and "vp" is written as an empty object.
		LatLngBounds bounds = location.getViewPort();
		if (bounds != null) {
			setNorthEast(new GeoPoint(bounds.getNorthEast()));
			setSouthWest(new GeoPoint(bounds.getSouthWest()));
		}
	}

	private ChildObject getViewPortObject() {
		// Fetched once and then reused, so every corner lands in the same child that toJObject
		// writes out.
		if (viewPortObject == null)
			viewPortObject = getChild("vp");
		return viewPortObject;
	}

	public void setLocation(final GeoPoint location) {
		this.location = location;
	}

	public void setSouthWest(final GeoPoint value) {
		this.southWest = value;
		getViewPortObject().putGeo("sw", southWest);
	}

	public void setNorthEast(final GeoPoint value) {
		this.northEast = value;
		getViewPortObject().putGeo("ne", northEast);
	}

	@Override
	public JSONObject toJObject() {
		// Needs setLocation first; with the no-argument constructor and no setLocation, location
		// is null and this line throws.
		putValue("loc", location.toJObject());
		// Put back because getChild may have made a new child that is not linked into this object.
		putValue("vp", getViewPortObject().toJObject());
		return super.toJObject();
	}
}
