/*
 * Builds a GET to a caller-supplied URL, with query parameters "lng" for the language and "rev"
 * taken from AppConfig's CDN revision for cat. Both parameters are fixed in the constructor. The
 * reply is parsed into a JsonArrayResponse.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.language.android.core.ContextBase;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.rest.response.JsonArrayResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LanguageRevisionRequest extends GetRequest {
	private final String url;
	private final List<NameValue> parameters;
	
	public LanguageRevisionRequest(final ContextBase context, final String languageRevisionUrl, final String language) {
		super(context);
		this.url = languageRevisionUrl;
		// The parameter list is built once, so the revision is read from AppConfig at construction
		// time; later changes to AppConfig do not reach an existing request.
		this.parameters = new ArrayList<NameValue>();
		RequestHeaders.addParameter(parameters, "lng", language);
		RequestHeaders.addIntParameter(parameters, "rev", Integer.valueOf(AppConfig.getInstance().getCdnRevCat()));
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	protected List<NameValue> getParameters() {
		// The internal list itself is returned, so anything the caller adds to it shows up in
		// every later call.
		return parameters;
	}

	@Override
	protected Object createResponse(int statusCode, Map headers, byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return parseResponse(statusCode, headers, buffer);
	}

	protected JsonArrayResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] buffer) throws UnsupportedEncodingException, JSONException {
		return new JsonArrayResponse(statusCode, headers, buffer);
	}

}
