/*
 * HTTP response for a geo request whose JSON body is parsed on first use into the payload class
 * given at construction, then cached. The getters forward to that payload. Success needs both a
 * good HTTP status and an accepted status text, and the API type decides whether a failure calls
 * for a retry.
 */
package com.zenvitor.language.android.rest.response.geo_google;

import com.zenvitor.language.android.rest.request.geo_google.EGeoApiType;
import com.zenvitor.language.android.rest.request.geo_google.GoogleAutoPlace;
import com.zenvitor.language.android.rest.request.geo_google.GooglePlace;
import com.zenvitor.language.android.rest.response.GsonResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResponseGoogleGeo<T extends GoogleGeoDataAbstract> extends GsonResponse {
	private final Class<T> _aClass;
	private final EGeoApiType _apiType;
	private GoogleGeoDataAbstract _members;
	
	public ResponseGoogleGeo(Class<T> aClass, int code, Map<String, List<String>> headers, byte[] body, EGeoApiType apiType) {
		super(code, headers, body);
		_aClass = aClass;
		_apiType = apiType;
	}
	
	private GoogleGeoDataAbstract getMembers() {
		if (_members == null)
			try {
				_members = fromJson(_aClass);
			} catch (UnsupportedEncodingException e) {
				// On an encoding error a bare GoogleGeoData is used instead. Its null status makes
				// isOK false, so isSuccessful reports failure.
				_members = new GoogleGeoData();
			}
		return _members;
	}
	
	public ArrayList<GoogleAutoPlace> getAutoPlaces() {
		return getMembers().getAutoPlaces();
	}
	
	public ArrayList<GooglePlace> getPlaces() {
		return getMembers().getPlaces();
	}

	public GooglePlace getPlaceDetails() {
		return getMembers().getPlaceDetails();
	}
	
	@Override
	public boolean isSuccessful() {
		return super.isSuccessful() && getMembers().isOK();
	}

	public boolean isNeedRetry() {
		// Only the CHINA type retries, and only on an HTTP 404 or a "REQUEST_DENIED" status; any
		// other type returns false.
		return getApiType() == EGeoApiType.CHINA && (isNotFound() || getMembers().isDenied());
	}
	
	private EGeoApiType getApiType() {
		return _apiType;
	}

	private boolean isNotFound() {
		return getStatusCode() == java.net.HttpURLConnection.HTTP_NOT_FOUND;
	}
}
