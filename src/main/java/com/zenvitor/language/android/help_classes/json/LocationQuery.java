/*
 * Holds the parameters of a location request: a chosen place, a chosen position, the device's
 * current location, an address, a filter and two flags. toJson writes only the parts that are set,
 * under keys such as showNtm and currLocation, and fromJson reads the same keys back, so the two
 * methods must change together. Both catch any exception, log it and return what was built up to
 * that point.
 */
package com.zenvitor.language.android.help_classes.json;

import android.location.Location;
import android.text.TextUtils;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.moment.model.GeoAddress;
import com.zenvitor.moment.model.Place;

import org.json.JSONObject;

public class LocationQuery {
	private Place location;
    private String filter;
    private GeoAddress position;
	private boolean askPerm;
	private boolean showNotification;
	private String address;
	private GeoAddress currentLocation;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public Place getLocation() {
		return location;
	}

	public void setLocation(Place location) {
		this.location = location;
	}

	public GeoAddress getPosition() {
		return position;
	}

	public void setPosition(GeoAddress position) {
		this.position = position;
	}

	public GeoAddress getCurrentLocation() {
		return currentLocation;
	}
	
	/**
	 * Builds a GeoAddress from the address and coordinates (longitude before latitude) and also
	 * stores it as the position, replacing any earlier one.
	 */
	public GeoAddress createPosition(String address, double lon, double lat) {
		GeoAddress pos = new GeoAddress();
		pos.setLon(lon);
		pos.setLat(lat);
		pos.setAddress(address);
		position = pos;
		return pos;
	}
	
	/**
	 * A null Location clears the current location. Otherwise only longitude and latitude are
	 * copied, so the returned GeoAddress has no address.
	 */
	public GeoAddress setCurrentLocation(Location location){
		if (location == null)
			currentLocation = null;
		else {
			currentLocation = new GeoAddress();
			currentLocation.setLon(location.getLongitude());
	        currentLocation.setLat(location.getLatitude());			
		}		
		return currentLocation;
	}

	public boolean isAskPerm() {
		return askPerm;
	}
	
	public void setAskPerm(boolean askPerm) {
		this.askPerm = askPerm;
	}
	
	public boolean isShowNotification() {
		return showNotification;
	}
	
	public void setShowNotification(boolean showNotification) {
		this.showNotification = showNotification;
	}
	
	public static String toJson(LocationQuery locationQuery) {
		JSONObject json = new JSONObject();

		try {
			json.put("askPerm", locationQuery.isAskPerm());
			// The two flags are always written, so fromJson reads them even from a default query.
			json.put("showNtm", locationQuery.isShowNotification());
			
			if (locationQuery.getAddress() != null)
				json.put("address", locationQuery.getAddress());

			if (locationQuery.getPosition() != null)
				json.put("position", locationQuery.getPosition().toJObject());

			if (locationQuery.getLocation() != null)
				json.put("location", locationQuery.getLocation().toJObject());
			
			if (locationQuery.getCurrentLocation() != null)
				json.put("currLocation", locationQuery.getCurrentLocation().toJObject());

			// An empty filter is not written, so after a round trip it comes back null rather than
			// empty.
			if(!TextUtils.isEmpty(locationQuery.getFilter()))
				json.put("filter", locationQuery.getFilter());
			
		} catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}		
		
		return json.toString();
	}
	
	/**
	 * Keys that are absent leave the fields at their defaults: false for the flags and null for
	 * everything else.
	 */
	public static LocationQuery fromJson(String jobject) {
		LocationQuery lq = new LocationQuery();

		try {
			JSONObject json = new JSONObject(jobject);

			lq.askPerm = json.optBoolean("askPerm");
			lq.showNotification = json.optBoolean("showNtm");
			
			if (json.has("address")) {
				lq.address = json.optString("address");
			}
			
			// The nested objects are rebuilt through the GeoAddress and Place constructors from
			// the objects that toJObject wrote.
			if (json.has("position")) {
				JSONObject posJs = json.optJSONObject("position");				
				lq.position = new GeoAddress(posJs);
			}

			if (json.has("location")) {
				JSONObject posJs = json.optJSONObject("location");
				lq.location = new Place(posJs);
			}

			if (json.has("filter"))
				lq.filter = json.optString("filter");

			if (json.has("currLocation")) {
				JSONObject posJs = json.optJSONObject("currLocation");
				lq.currentLocation = new GeoAddress(posJs);
			}

		} catch (Exception ex) {
			// An exception stops parsing at that point, and fields read before it keep their
			// values.
			AppLogger.logThrowable(ex);
		}			
		
		return lq;
	}

}
