/*
 * Builds a reverse-geocoding request whose reply is decoded as GoogleGeoData. It sends the value
 * of getLocation() as "latlng", along with a language, on top of the parent's parameters.
 */
package com.zenvitor.language.android.rest.request.geo_google;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.response.geo_google.GoogleGeoData;

import java.util.List;

public class RequestGoogleGeoReverseGeocoding extends RequestGoogleGeo<GoogleGeoData> {
	public RequestGoogleGeoReverseGeocoding(AppContext ctx, EGeoApiType type) {
		super(ctx, type);
	}

	@Override
	Class<GoogleGeoData> getResponseType() {
		return GoogleGeoData.class;
	}

	/**
	 * The language is "en" until setLanguage replaces it. The setter returns this for chaining.
	 */
	private String _language = "en";

	@Override
	String getUriPath() {
		// Unlike the place-details request, this path is fixed and does not build on
		// super.getUriPath().
		return "/maps/api/geocode/json";
	}

	@Override
	protected List<NameValue> getParameters() {
		List<NameValue> list = super.getParameters();
		addParameter(list, "latlng", getLocation());
		addParameter(list, "language", _language);
		return list;
	}

	public RequestGoogleGeoReverseGeocoding setLanguage(String language) {
		_language = language;
		return this;
	}
}
