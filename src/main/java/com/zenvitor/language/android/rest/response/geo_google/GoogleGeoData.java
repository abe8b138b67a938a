/*
 * Gson target for geo and place responses. Each field is bound to a JSON key by its annotation,
 * and only the keys present in a given body are filled, so the others stay null. The getters
 * replace the null and empty defaults of the base class.
 */
package com.zenvitor.language.android.rest.response.geo_google;

import com.google.gson.annotations.SerializedName;
import com.zenvitor.language.android.rest.request.geo_google.GoogleAutoPlace;
import com.zenvitor.language.android.rest.request.geo_google.GooglePlace;

import java.util.ArrayList;

public class GoogleGeoData extends GoogleGeoDataAbstract {

	@SerializedName("predictions")
	private ArrayList<GoogleAutoPlace> _autoPlaces;

	@SerializedName("result")
	private GooglePlace _placeDetails;

	@SerializedName("results")
	private ArrayList<GooglePlace> _places;

	@SerializedName("status")
	private String _status;

	/**
	 * Gson can build the object through this no-argument constructor before it fills the fields.
	 */
	public GoogleGeoData() {}

	@Override
	public ArrayList<GooglePlace> getPlaces() {
		return _places;
	}

	@Override
	public ArrayList<GoogleAutoPlace> getAutoPlaces() {
		return _autoPlaces;
	}

	@Override
	public GooglePlace getPlaceDetails() {
		return _placeDetails;
	}

	@Override
	public String getStatus() {
		return _status;
	}
}
