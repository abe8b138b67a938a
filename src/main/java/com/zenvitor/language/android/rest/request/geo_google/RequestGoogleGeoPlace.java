package com.zenvitor.language.android.rest.request.geo_google;

import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.response.geo_google.GoogleGeoData;

/**
 * Base of the Places API requests; subclasses add their method's path under "/maps/api/place".
 */
public abstract class RequestGoogleGeoPlace extends RequestGoogleGeo<GoogleGeoData> {
	public RequestGoogleGeoPlace(AppContext ctx, EGeoApiType type) {
		super(ctx, type);
	}

	@Override
	Class<GoogleGeoData> getResponseType() {
		return GoogleGeoData.class;
	}

	@Override
	String getUriPath() {
		return "/maps/api/place";
	}
}
