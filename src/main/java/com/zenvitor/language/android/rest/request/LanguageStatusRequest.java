/*
 * Builds a GET to a caller-supplied URL, with query parameters "lng" and "rev". Here "rev" is
 * AppConfig's CDN revision for currencies. The reply is parsed into an ItemsResponse. Both
 * parameters are captured once when the request is constructed.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.rest.response.ItemsResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LanguageStatusRequest extends GetRequest {

	private final String url;
	private final List<NameValue> parameters;

	public LanguageStatusRequest(final ContextBase context, final String languageStatusUrl, final String language) {
		super(context);
		this.url = languageStatusUrl;
		// The list is filled only here, so the revision value stays whatever AppConfig held when
		// the request was created.
		this.parameters = new ArrayList<NameValue>();
		RequestHeaders.addParameter(parameters, "lng", language);
		RequestHeaders.addIntParameter(parameters, "rev", Integer.valueOf(AppConfig.getInstance().getCdnRevCurrencies()));
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	protected List<NameValue> getParameters() {
		// Each call hands out the same mutable list rather than a new one, so changes made by a
		// caller persist.
		return parameters;
	}

	@Override
	protected Object createResponse(int statusCode, Map headers, byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return parseResponse(statusCode, headers, buffer);
	}

	protected ItemsResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return new ItemsResponse(statusCode, headers, buffer);
	}

}
