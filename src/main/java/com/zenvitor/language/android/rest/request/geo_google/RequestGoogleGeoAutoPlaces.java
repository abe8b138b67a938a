package com.zenvitor.language.android.rest.request.geo_google;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;

import java.util.List;

/**
 * Places autocomplete: predictions for the typed text, biased to the location when one is set.
 */
public class RequestGoogleGeoAutoPlaces extends RequestGoogleGeoPlace {
	private String input;

	public RequestGoogleGeoAutoPlaces(AppContext ctx, EGeoApiType type) {
		super(ctx, type);
	}

	public RequestGoogleGeoAutoPlaces setInput(String input) {
		this.input = input;
		return this;
	}

	@Override
	String getUriPath() {
		return super.getUriPath() + "/autocomplete/json";
	}

	@Override
	protected List<NameValue> getParameters() {
		List<NameValue> list = super.getParameters();
		addParameter(list, "input", input);
		addParameter(list, "location", getLocation());
		return list;
	}
}
