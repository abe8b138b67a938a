package com.zenvitor.language.android.rest.request.geo_google;

import com.google.gson.annotations.SerializedName;
import com.zenvitor.moment.data.address.LatLng;

/**
 * A point of a Places/Geocoding reply ("lat", "lng").
 */
public class GooglePlaceLocation implements LatLng {
    @SerializedName("lat")
    private double latitude;

    @SerializedName("lng")
    private double longitude;

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }
}
