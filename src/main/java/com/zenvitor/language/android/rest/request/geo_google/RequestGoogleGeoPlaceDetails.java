/*
 * Builds a place-details request by appending "/details/json" to the parent's URI path and adding
 * the place ID and language to the parent's query parameters. Both setters return this, so a
 * caller can chain them before the request is sent.
 */
package com.zenvitor.language.android.rest.request.geo_google;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;

import java.util.List;

public class RequestGoogleGeoPlaceDetails extends RequestGoogleGeoPlace {
	public RequestGoogleGeoPlaceDetails(AppContext ctx, EGeoApiType type) {
		super(ctx, type);
	}
	
	private String _placeID;
	private String _language;

	@Override
	String getUriPath() {
		// The path is built on super.getUriPath(), so changing the parent's path also moves this
		// endpoint.
		return super.getUriPath() + "/details/json";
	}
	
	@Override
	protected List<NameValue> getParameters() {
		List<NameValue> list = super.getParameters();
		addParameter(list, "placeid", _placeID);
		addParameter(list, "language", _language);
		return list;
	}
	
	public RequestGoogleGeoPlaceDetails setLanguage(String language) {
		this._language = language;
		return this;
	}
	
	public RequestGoogleGeoPlaceDetails setPlaceID(String placeID) {
		this._placeID = placeID;
		return this;
	}
}
