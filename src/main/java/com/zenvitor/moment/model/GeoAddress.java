package com.zenvitor.moment.model;

import android.location.Address;
import android.location.Geocoder;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.data.address.LatLng;

import java.util.List;
import java.util.Locale;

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
			putValue("address", address);
	}

	/** The place id; 0 when the place has none. */
	public int getId() {
		return getInt("id");
	}

	/**
	 * Fills in a missing address from the coordinates through the platform geocoder. Without
	 * coordinates, a geocoder or a result, the place stays as it is; a lookup failure is logged.
	 */
	public void resolve() {
		if (!StringUtils.isEmpty(getAddress()) || !has("lat") || !has("lon"))
			return;
		try {
			if (!Geocoder.isPresent())
				return;
			List<Address> found = new Geocoder(AppUtils.getAppContext(), Locale.getDefault()).getFromLocation(getLat(), getLon(), 1);
			if (found == null || found.isEmpty())
				return;
			Address first = found.get(0);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i <= first.getMaxAddressLineIndex(); i++) {
				if (i > 0)
					text.append(", ");
				text.append(first.getAddressLine(i));
			}
			if (text.length() > 0) {
				setAddress(text.toString());
				address = text.toString();
			}
		} catch (Exception e) {
			AppLog.logError(e);
		}
	}

	public String getAddress() {
		// Cached after the first read. setAddress does not update this cache.
		if (address == null)
			address = getString("address");
		return address;
	}

}
