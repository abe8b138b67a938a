package com.zenvitor.language.android.rest.request.geo_google;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.rest.request.GetRequest;
import com.zenvitor.language.android.rest.response.geo_google.GoogleGeoDataAbstract;
import com.zenvitor.language.android.rest.response.geo_google.ResponseGoogleGeo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET to a Google Maps web API (places, geocoding). The API type picks the host: Google, its
 * China host, or the app's central server, which forwards the request. The reply is decoded by
 * Gson into T.
 */
public abstract class RequestGoogleGeo<T extends GoogleGeoDataAbstract> extends GetRequest<ResponseGoogleGeo<T>, AppContext> {
	private static final String API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
	private static final String GOOGLE_HOST = "https://maps.googleapis.com";
	private static final String GOOGLE_CHINA_HOST = "https://maps.google.cn";

	private final EGeoApiType apiType;
	private String location;

	public RequestGoogleGeo(AppContext ctx, EGeoApiType type) {
		super(ctx);
		this.apiType = type;
	}

	abstract Class<T> getResponseType();

	/**
	 * The path under the host, for example "/maps/api/geocode/json".
	 */
	abstract String getUriPath();

	public EGeoApiType getApiType() {
		return apiType;
	}

	/**
	 * Sent as "lat,lng" with a dot as decimal separator whatever the device locale.
	 */
	public RequestGoogleGeo<T> setLocation(double latitude, double longitude) {
		this.location = String.format(Locale.US, "%f,%f", latitude, longitude);
		return this;
	}

	protected String getLocation() {
		return location;
	}

	@Override
	public String getUrl() {
		return getHost() + getUriPath();
	}

	private String getHost() {
		switch (apiType) {
			case CHINA:
				return GOOGLE_CHINA_HOST;
			case PROXY: {
				String central = getHPContext().getEndpointConfig().getCentralUrl();
				return central.endsWith("/") ? central.substring(0, central.length() - 1) : central;
			}
			default:
				return GOOGLE_HOST;
		}
	}

	@Override
	protected List<NameValue> getParameters() {
		List<NameValue> list = new ArrayList<NameValue>();
		addParameter(list, "key", API_KEY);
		return list;
	}

	@Override
	protected ResponseGoogleGeo<T> createResponse(int istatus, Map<String, List<String>> headers, byte[] body) {
		return new ResponseGoogleGeo<T>(getResponseType(), istatus, headers, body, apiType);
	}
}
