package com.zenvitor.language.android.rest.request.geo_google;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;

import java.util.List;

/**
 * Places nearby search: the places closest to the set location, nearest first.
 */
public class RequestGoogleGeoNearPlaces extends RequestGoogleGeoPlace {
	public RequestGoogleGeoNearPlaces(AppContext ctx, EGeoApiType type) {
		super(ctx, type);
	}

	@Override
	String getUriPath() {
		return super.getUriPath() + "/nearbysearch/json";
	}

	@Override
	protected List<NameValue> getParameters() {
		List<NameValue> list = super.getParameters();
		addParameter(list, "location", getLocation());
		addParameter(list, "rankby", "distance");
		return list;
	}
}
